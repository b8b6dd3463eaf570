/*
 * Keeps the installed versions and the current one as state flows. refresh counts each requested
 * scan under the object's lock and runs it on the IO dispatcher. A scan lists the folders of
 * versions/, publishes them, and picks the current version from the name saved in the launcher
 * store.
 */
package com.prinetec.zalithlauncher.game.version.installed

import com.prinetec.zalithlauncher.game.path.gameHome
import com.prinetec.zalithlauncher.game.path.getVersionsHome
import com.prinetec.zalithlauncher.game.path.versionsHome
import com.prinetec.zalithlauncher.setting.launcherMMKV
import com.prinetec.zalithlauncher.utils.logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.io.File

/** The installed versions of the game home, and the current one. */
object VersionsManager {
    private const val TAG = "VersionsManager"
    private const val KEY_CURRENT = "current_version"

    /**
     * SupervisorJob: a scan that throws does not cancel the scope, so later refreshes still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Number of scans launched and not yet finished; changed only while holding the object's lock.
     */
    private var running = 0

    private val _versions = MutableStateFlow<List<Version>>(emptyList())
    val versions: StateFlow<List<Version>> = _versions.asStateFlow()

    private val _currentVersion = MutableStateFlow<Version?>(null)
    val currentVersion: StateFlow<Version?> = _currentVersion.asStateFlow()

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    /**
     * Scans `versions/` again in the background; [versionName], when given and found, becomes
     * the current version. [isRefreshing] stays true until every requested scan has ended.
     */
    @Synchronized
    fun refresh(tag: String, versionName: String? = null) {
        Logger.info(TAG, "refresh requested by $tag")
        running++
        _isRefreshing.value = true
        scope.launch {
            try { scan(versionName) } finally {
                // In finally, so a scan that throws still lowers the count and cannot leave
                // isRefreshing stuck on true.
                synchronized(this@VersionsManager) { if (--running == 0) _isRefreshing.value = false }
            }
        }
    }

    private fun scan(versionName: String?) {
        val found = File(versionsHome).listFiles { f -> f.isDirectory }.orEmpty()
            .sortedBy { it.name.lowercase() }
            .map { Version(it.name, it) }
        // Overlapping scans each publish their own list; whichever finishes last is what observers
        // keep.
        _versions.value = found
        if (versionName != null && found.any { it.versionName == versionName }) {
            launcherMMKV().putString(KEY_CURRENT, versionName)
        }
        val current = launcherMMKV().getString(KEY_CURRENT, null)
        // The saved name is used only if its folder still exists and is valid; otherwise the first
        // valid version in case-insensitive name order wins, or null when there is none.
        _currentVersion.value = found.firstOrNull { it.versionName == current && it.isValid() }
            ?: found.firstOrNull { it.isValid() }
    }

    /** Suspends until no refresh is running. */
    suspend fun waitForRefresh() {
        _isRefreshing.first { !it }
    }

    fun isVersionExists(name: String, checkJson: Boolean = false): Boolean {
        val dir = File(versionsHome, name)
        // With checkJson, the name 1.20 needs versions/1.20/1.20.json to be a file, not just the
        // folder.
        return if (checkJson) File(dir, "$name.json").isFile else dir.isDirectory
    }

    /** The version [name] of [gameHome], or null when its folder is missing. */
    fun loadVersion(gameHome: String, name: String): Version? {
        val dir = File(getVersionsHome(gameHome), name)
        return if (dir.isDirectory) Version(name, dir) else null
    }
}
