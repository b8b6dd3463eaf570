package com.prinetec.zalithlauncher.path

import android.content.Context
import java.io.File

/** The launcher's well-known folders, all under the app's own files and cache dirs. */
object PathManager {
    lateinit var DIR_FILES: File; private set
    lateinit var DIR_CACHE: File; private set
    /** The default game home (`.minecraft`); versions live in its `versions` folder. */
    lateinit var DIR_GAME: File; private set
    lateinit var DIR_LAUNCHER_LOGS: File; private set
    lateinit var DIR_CONTROL_LAYOUTS: File; private set
    lateinit var DIR_ACCOUNTS: File; private set

    fun refreshPaths(context: Context) {
        DIR_FILES = context.filesDir
        DIR_CACHE = context.cacheDir
        DIR_GAME = File(DIR_FILES, ".minecraft")
        DIR_LAUNCHER_LOGS = File(DIR_FILES, "launcher_logs")
        DIR_CONTROL_LAYOUTS = File(DIR_FILES, "control_layouts")
        DIR_ACCOUNTS = File(DIR_FILES, "accounts")
        listOf(DIR_GAME, DIR_LAUNCHER_LOGS, DIR_CONTROL_LAYOUTS, DIR_ACCOUNTS).forEach { it.mkdirs() }
    }
}
