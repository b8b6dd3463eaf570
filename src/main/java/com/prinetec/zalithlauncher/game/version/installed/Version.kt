package com.prinetec.zalithlauncher.game.version.installed

import java.io.File

/** An installed version: the folder `versions/<name>` with its `<name>.json` (and jar). */
class Version(
    val versionName: String,
    private val versionPath: File,
    val versionConfig: VersionConfig = VersionConfig.CREATOR.parseConfig(versionPath),
    val versionInfo: VersionInfo? = VersionInfo.parse(File(versionPath, "$versionName.json"))
) {
    val versionSummary: String get() = versionConfig.versionSummary
    val serverIp: String get() = versionConfig.serverIp

    fun getVersionPath(): File = versionPath

    /** Each version runs in its own folder: its saves, options and logs stay with it. */
    fun getGameDir(): File = versionPath

    /** Valid when its json exists. */
    fun isValid(): Boolean = File(versionPath, "$versionName.json").isFile

    fun isSummaryValid(): Boolean = versionSummary.isNotBlank()

    override fun toString(): String = "Version(name=$versionName, path=$versionPath)"
}
