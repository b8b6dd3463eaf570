package com.prinetec.zalithlauncher.game.version.installed

import com.prinetec.zalithlauncher.BuildKeys
import com.prinetec.zalithlauncher.utils.GSON
import java.io.File

/**
 * A version's own settings, kept as JSON in `<version>/<launcher folder>/version.cfg`.
 */
class VersionConfig private constructor(
    @Transient private var file: File? = null,
    var serverIp: String = "",
    /** Renderer for this version; blank means the launcher's setting. */
    var renderer: String = "",
    /** The user's note shown on the version's card. */
    var versionSummary: String = ""
) {
    fun save() {
        val f = checkNotNull(file)
        f.parentFile?.mkdirs()
        f.writeText(GSON.toJson(this))
    }

    companion object CREATOR {
        /** Reads the config of the version folder [versionPath]; a missing or broken file gives the defaults. */
        fun parseConfig(versionPath: File): VersionConfig {
            val file = File(File(versionPath, BuildKeys.LAUNCHER_IDENTIFIER), "version.cfg")
            val config = runCatching { GSON.fromJson(file.readText(), VersionConfig::class.java) }.getOrNull()
                ?: VersionConfig(file)
            return config.apply { this.file = file }
        }
    }
}
