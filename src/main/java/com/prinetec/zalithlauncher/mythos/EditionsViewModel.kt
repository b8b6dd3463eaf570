/*
 * Holds the Compose-observable state for browsing and installing Mythos editions and drives the
 * install flow. refresh loads the manifest through Editions.fetch on the view-model scope. install
 * first runs a GameInstaller for the base version when Editions.needsBase says so, then
 * applyOverlay applies the edition overlay and refreshes VersionsManager. busyId acts as a
 * single-install lock, and every path that ends an attempt clears it. play skips installing when
 * the edition is installed and not outdated.
 */
package com.prinetec.zalithlauncher.mythos

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prinetec.zalithlauncher.game.download.game.GameDownloadInfo
import com.prinetec.zalithlauncher.game.download.game.GameInstaller
import com.prinetec.zalithlauncher.game.path.gameHome
import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager
import com.prinetec.zalithlauncher.utils.logging.Logger
import kotlinx.coroutines.launch

class EditionsViewModel : ViewModel() {
    var manifest by mutableStateOf<EditionManifest?>(null); private set
    var online by mutableStateOf(true); private set
    var loading by mutableStateOf(false); private set
    var loadError by mutableStateOf<String?>(null); private set
    /**
     * Id of the edition being installed; while it is non-null, install returns early, so only one
     * install runs at a time.
     */
    var busyId by mutableStateOf<String?>(null); private set
    var status by mutableStateOf(""); private set
    var installer by mutableStateOf<GameInstaller?>(null); private set
    /**
     * Unlike the other fields it has a public setter; fail fills it with the edition name and the
     * failure message.
     */
    var error by mutableStateOf<String?>(null)

    /** Bumped after each refresh and install attempt so observers re-read installed state. */
    var revision by mutableIntStateOf(0); private set

    fun refresh() {
        // Ignores calls while a fetch is in flight, so refreshes never overlap.
        if (loading) return
        loading = true
        loadError = null
        viewModelScope.launch {
            runCatching { Editions.fetch() }
                .onSuccess { (m, live) ->
                    manifest = m
                    online = live
                }
                .onFailure { loadError = it.message ?: it.toString() }
            // Runs after success or failure alike, because runCatching swallows the exception, so
            // loading is always reset.
            loading = false
            revision++
        }
    }

    /** Installs the base game if needed, then applies the edition overlay. */
    fun install(context: Context, e: EditionEntry, then: (Version) -> Unit = {}) {
        if (busyId != null) return
        busyId = e.id
        status = "Preparing ${e.displayName}"

        // The vanilla base version has to be installed before the overlay.
        if (Editions.needsBase(e)) {
            status = "Installing official Minecraft ${e.base} (from Mojang)"
            val game = GameInstaller(
                context.applicationContext,
                GameDownloadInfo(e.base, e.id),
                viewModelScope
            )
            game.installGame(
                onSuccess = { installer = null; applyOverlay(e, then) },
                onError = { installer = null; fail(e, it) },
                onCancel = { installer = null; busyId = null }
            )
            installer = game
        } else {
            applyOverlay(e, then)
        }
    }

    /** Launches an installed, up-to-date edition; otherwise installs it first. */
    fun play(context: Context, e: EditionEntry, then: (Version) -> Unit) {
        // Launches directly only when both checks pass and loadVersion finds the version;
        // otherwise it falls through to install.
        if (Editions.installed(e.id) != null && !Editions.needsUpdate(e)) {
            VersionsManager.loadVersion(gameHome, e.id)?.let {
                VersionsManager.refresh("[Mythos] play ${e.id}", e.id)
                then(it)
                return
            }
        }
        install(context, e, then)
    }

    fun cancel() {
        // A running base install clears installer and busyId from its onCancel once it has
        // stopped, and no overlay is applied on top of it.
        installer?.let { it.cancelInstall(); return }
        busyId = null
    }

    private fun applyOverlay(e: EditionEntry, then: (Version) -> Unit) {
        viewModelScope.launch {
            runCatching { Editions.applyOverlay(e) { status = it } }
                .onSuccess {
                    VersionsManager.refresh("[Mythos] edition ${e.id}", e.id)
                    // Waits for the version list to finish reloading so that loadVersion below
                    // sees the newly applied edition.
                    VersionsManager.waitForRefresh()
                    busyId = null
                    revision++
                    VersionsManager.loadVersion(gameHome, e.id)?.let(then)
                }
                .onFailure { fail(e, it) }
        }
    }

    /**
     * Shared failure path for base-install and overlay errors: it logs the error, releases the
     * install lock and publishes the message.
     */
    private fun fail(e: EditionEntry, t: Throwable) {
        Logger.error("MythosEditions", "Install of ${e.id} failed", t)
        busyId = null
        error = "${e.displayName}: ${t.message ?: t}"
        revision++
    }
}
