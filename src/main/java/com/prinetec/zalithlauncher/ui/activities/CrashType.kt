package com.prinetec.zalithlauncher.ui.activities

import androidx.annotation.StringRes
import com.prinetec.zalithlauncher.R

/** Where a crash came from; gives the error screen its title and message. */
enum class CrashType(@StringRes val title: Int, @StringRes val message: Int) {
    /** An uncaught exception on the launcher's main thread. */
    LAUNCHER_CRASH(R.string.crash_launcher_title, R.string.crash_launcher_message)
}
