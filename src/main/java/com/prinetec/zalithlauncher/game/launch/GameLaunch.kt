package com.prinetec.zalithlauncher.game.launch

import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.mythos.Mythos
import com.prinetec.zalithlauncher.utils.logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The one launch flow: binds [MCOptions] to the version's game dir, applies the pre-launch
 * fixes ([Mythos.prepareGame]) and marks the version as [running]; the game screen shows
 * while it is set. The game itself is a stand-in: nothing runs but that screen.
 */
object GameLaunch {
    private const val TAG = "GameLaunch"
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _running = MutableStateFlow<Version?>(null)
    val running: StateFlow<Version?> = _running.asStateFlow()

    fun launch(version: Version) {
        scope.launch {
            Logger.info(TAG, "launching ${version.versionName}")
            MCOptions.bind(version.getGameDir())
            Mythos.prepareGame(version)
            _running.value = version
        }
    }

    /** The game ended: clears [running] and flags the exit for the Mythos screen. */
    fun exit() {
        _running.value = null
        Mythos.markGameExited()
    }
}
