/*
 * Loads one project's details and file list for its page and exposes them as Compose state that
 * only this class writes. load runs from init and again on each refresh. It clears the error, then
 * fetches the project and after it the files on viewModelScope. If the first call fails, the files
 * are never fetched and the failure message is recorded instead.
 */
package com.prinetec.zalithlauncher.ui.screens.content.download.assets.download

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformProject
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformVersion
import com.prinetec.zalithlauncher.game.download.assets.platform.getProject
import com.prinetec.zalithlauncher.game.download.assets.platform.getProjectVersions
import com.prinetec.zalithlauncher.ui.screens.NormalNavKey
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/** A project's page data and its files, loaded from its platform. */
class DownloadAssetsViewModel(private val key: NormalNavKey.DownloadAssets) : ViewModel() {
    var project by mutableStateOf<PlatformProject?>(null)
        private set
    var versions by mutableStateOf<List<PlatformVersion>?>(null)
        private set
    var error by mutableStateOf<String?>(null)
        private set

    init {
        load()
    }

    /**
     * project and versions keep their earlier values; only a successful call replaces each one.
     */
    fun load() {
        error = null
        viewModelScope.launch {
            try {
                project = getProject(key.platform, key.projectId)
                versions = getProjectVersions(key.platform, key.projectId)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                error = e.message ?: e.toString()
            }
        }
    }
}
