/*
 * Holds one asset search as Compose state and runs it on viewModelScope. Each search sets the
 * page, cancels the request still running, clears both result and error, and launches a new
 * request. When that request ends it fills only one of result or error. Construction starts the
 * first search, page 0 on the first platform of classes, so the screen has data loading without
 * any call.
 */
package com.prinetec.zalithlauncher.ui.screens.content.download.assets.search

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prinetec.zalithlauncher.game.download.assets.platform.Platform
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses
import com.prinetec.zalithlauncher.game.download.assets.platform.searchAssets
import com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements.AssetsPage
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The search of one asset class: its query, platform, page and what the last search gave. */
class SearchAssetsViewModel(private val classes: PlatformClasses) : ViewModel() {
    var query by mutableStateOf("")
    /**
     * classes.platforms must not be empty, because first() throws on an empty list.
     */
    var platform by mutableStateOf(classes.platforms.first())
        private set
    /** 0-based page being shown or loaded. */
    var page by mutableIntStateOf(0)
        private set
    var result by mutableStateOf<AssetsPage?>(null)
        private set
    var error by mutableStateOf<String?>(null)
        private set
    /**
     * The request still running, kept only so that the next search can cancel it.
     */
    private var job: Job? = null

    init {
        search(0)
    }

    fun changePlatform(platform: Platform) {
        this.platform = platform
        // A new platform always restarts from page 0, because page numbers from the old platform
        // need not exist on the new one.
        search(0)
    }

    fun search(page: Int) {
        this.page = page
        // Cancelling before the new launch keeps an older, slower request from writing its result
        // over the page now asked for.
        job?.cancel()
        result = null
        error = null
        job = viewModelScope.launch {
            try {
                result = searchAssets(platform, classes, query, page)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A null message falls back to toString, so error is never null after a failure.
                error = e.message ?: e.toString()
            }
        }
    }
}
