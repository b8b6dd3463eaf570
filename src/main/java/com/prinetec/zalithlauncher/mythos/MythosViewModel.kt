/*
 * Runs the Mythos start-up flow: it makes sure an account exists, installs the game version if it
 * is missing, and then loads and launches it. A flag makes start run the flow only once, and play
 * and retry clear that flag so they can run it again. While an install runs, installer holds it
 * and every one of its callbacks clears it. Success and cancel both go on to ready, while a
 * failure only sets error.
 */
package com.prinetec.zalithlauncher.mythos

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prinetec.zalithlauncher.game.download.game.GameDownloadInfo
import com.prinetec.zalithlauncher.game.download.game.GameInstaller
import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager
import com.prinetec.zalithlauncher.utils.logging.Logger
import kotlinx.coroutines.launch

class MythosViewModel : ViewModel() {
    /**
     * This is set before the coroutine launches, so later start calls are ignored until play or
     * retry resets it.
     */
    private var started = false

    var installer by mutableStateOf<GameInstaller?>(null)
        private set

    var error by mutableStateOf<Throwable?>(null)

    fun start(context: Context, launch: (Version) -> Unit) {
        if (started) return
        started = true
        viewModelScope.launch {
            Mythos.ensureAccount()
            if (Mythos.isInstalled()) {
                ready(launch)
            } else {
                install(context, launch)
            }
        }
    }

    fun play(context: Context, launch: (Version) -> Unit) {
        // A non-null installer means an install is running, so play does nothing until it ends or
        // has stopped after a cancel.
        if (installer != null) return
        started = false
        start(context, launch)
    }

    fun retry(context: Context, launch: (Version) -> Unit) {
        // The old error is cleared first so that the flow starts with no error showing.
        error = null
        started = false
        start(context, launch)
    }

    fun cancel() {
        // The installer is cleared by its onCancel once the install has stopped, so a play in
        // between cannot start a second install.
        installer?.cancelInstall()
    }

    private fun install(context: Context, launch: (Version) -> Unit) {
        val info = GameDownloadInfo(Mythos.MC_VERSION, Mythos.VERSION_NAME)
        val gameInstaller = GameInstaller(context.applicationContext, info, viewModelScope)
        gameInstaller.installGame(
            onSuccess = {
                installer = null
                viewModelScope.launch { ready(launch) }
            },
            onError = {
                Logger.error("Mythos", "Install failed", it)
                installer = null
                error = it
            },
            onCancel = {
                installer = null
                viewModelScope.launch { ready(launch) }
            }
        )
        installer = gameInstaller
    }

    private fun ready(launch: (Version) -> Unit) {
        val version = Mythos.configureAndLoad()
        VersionsManager.refresh("[Mythos] ready", Mythos.VERSION_NAME)
        // A null or invalid version records an error instead of launching, and retry can then run
        // the flow again.
        if (version?.isValid() == true) {
            launch(version)
        } else {
            error = IllegalStateException("Mythos instance is not valid after install")
        }
    }
}
