package com.prinetec.zalithlauncher.game.download.assets

import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.context.globalContext
import com.prinetec.zalithlauncher.game.download.assets.platform.Platform
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformVersion
import com.prinetec.zalithlauncher.game.download.assets.platform.VersionFolders
import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.path.GLOBAL_JSON
import com.prinetec.zalithlauncher.utils.logging.Logger
import com.prinetec.zalithlauncher.utils.network.downloadFile
import com.prinetec.zalithlauncher.viewmodel.ErrorViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import java.io.File

private const val TAG = "DownloadAssets"

private val downloadScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

/** The folder of one asset class in [version] (its `mods/`, `saves/`…) that [source] goes into. */
class AssetsFolder(val dir: File, val source: PlatformVersion) {
    fun getCache() = AssetsCache(dir, source)
}

/**
 * Which project each downloaded file of a folder came from, kept in the folder's `.assets.json`:
 * what tells the installed projects apart.
 */
class AssetsCache(private val dir: File, private val source: PlatformVersion) {
    @Serializable
    class Record(val platform: Platform, val projectId: String, val versionId: String)

    /** Records [file] as [source]'s. */
    fun saveToLocalCache(file: File) = synchronized(AssetsCache) {
        val records = read(dir) + (file.name to Record(source.platform, source.projectId, source.versionId))
        File(dir, FILE).writeText(GLOBAL_JSON.encodeToString(records))
    }

    companion object {
        private const val FILE = ".assets.json"

        /** The records of the files still in [dir], by file name. */
        fun read(dir: File): Map<String, Record> = synchronized(AssetsCache) {
            val file = File(dir, FILE)
            if (!file.isFile) return emptyMap()
            GLOBAL_JSON.decodeFromString<Map<String, Record>>(file.readText()).filterKeys { File(dir, it).exists() }
        }
    }
}

/**
 * Downloads [version]'s file into the [assetsFolder] of each of [versions] (fetched once, copied to
 * the others). [movePath] picks the file's final place, [cacheInit] runs on it afterwards (by
 * default it records the file's project). A failure goes to [submitError].
 */
fun downloadSingleForVersions(
    version: PlatformVersion,
    versions: List<Version>,
    assetsFolder: String,
    movePath: (File, AssetsFolder) -> File = { file, _ -> file },
    cacheInit: (File, AssetsFolder) -> Unit = { file, folder -> folder.getCache().saveToLocalCache(file) },
    submitError: (ErrorViewModel.ThrowableMessage) -> Unit
): Job = downloadScope.launch {
    try {
        var downloaded: File? = null
        versions.forEach { gameVersion ->
            val folder = AssetsFolder(File(gameVersion.getGameDir(), assetsFolder), version)
            val target = movePath(File(folder.dir, version.fileName), folder)
            val source = downloaded
            if (source == null) downloadFile(version.url, target, version.sha1) else source.copyTo(target, overwrite = true)
            downloaded = target
            cacheInit(target, folder)
        }
    } catch (e: Exception) {
        Logger.error(TAG, "Failed to download ${version.fileName}", e)
        submitError(
            ErrorViewModel.ThrowableMessage(
                title = globalContext.getString(R.string.download_assets_install_failed),
                message = "${version.fileName}: ${e.message ?: e.toString()}"
            )
        )
    }
}

/** Downloads each of [dependencies] into the `mods/` of each of [versions]. */
fun downloadDependenciesForVersions(
    dependencies: List<PlatformVersion>,
    versions: List<Version>,
    submitError: (ErrorViewModel.ThrowableMessage) -> Unit
): Job = downloadScope.launch {
    dependencies.map {
        downloadSingleForVersions(it, versions, VersionFolders.MOD.folderName, submitError = submitError)
    }.joinAll()
}
