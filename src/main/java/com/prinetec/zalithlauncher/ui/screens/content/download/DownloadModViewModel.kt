/*
 * Reads the download records of a version's mod folder on the IO dispatcher. For the selected
 * platform, it derives which project ids are installed and with which version id. scan replaces
 * the records asynchronously, so checks made before it finishes see the previous records. A null
 * version yields an empty list. installedByProject is recomputed on every read; if two records of
 * one platform share a project id, associate keeps the last.
 */
package com.prinetec.zalithlauncher.ui.screens.content.download

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prinetec.zalithlauncher.game.download.assets.AssetsCache
import com.prinetec.zalithlauncher.game.download.assets.platform.Platform
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformVersion
import com.prinetec.zalithlauncher.game.version.installed.Version
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * The mods installed in the current version, as the download records of its `mods/` tell them:
 * [installedByProject] maps each project of [currentPlatform] to the id of its installed file.
 */
class DownloadModViewModel : ViewModel() {
    private var records by mutableStateOf<Collection<AssetsCache.Record>>(emptyList())

    var currentPlatform by mutableStateOf(Platform.CURSEFORGE)
        private set

    val installedByProject: Map<String, String>
        get() = records.filter { it.platform == currentPlatform }.associate { it.projectId to it.versionId }

    fun scan(version: Version?) {
        viewModelScope.launch {
            records = withContext(Dispatchers.IO) {
                version?.let { AssetsCache.read(File(it.getGameDir(), PlatformClasses.MOD.versionFolder.folderName)).values }
                    .orEmpty()
            }
        }
    }

    fun onPlatformChanged(platform: Platform) {
        currentPlatform = platform
    }

    fun checkProject(projectId: String): Boolean = projectId in installedByProject

    /**
     * Example: with installedByProject holding "abc" to "v2", a version of project abc with id v2
     * gives true and one with id v1 gives false.
     */
    fun checkVersion(version: PlatformVersion): Boolean = installedByProject[version.projectId] == version.versionId
}
