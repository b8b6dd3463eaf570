package com.prinetec.zalithlauncher.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Looper
import android.os.Process
import com.prinetec.zalithlauncher.path.PathManager
import com.prinetec.zalithlauncher.utils.logging.Logger
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Catches an uncaught exception on the main thread: writes the crash to a log file in the
 * launcher's log folder, opens [ErrorActivity] with the crash's text and ends this process.
 * Exceptions of other threads go on to the handler that was there before.
 */
object CrashHandler {
    private const val TAG = "CrashHandler"

    const val EXTRA_CRASH_TYPE = "crash_type"
    const val EXTRA_CRASH_TEXT = "crash_text"
    const val EXTRA_LOG_FILE = "crash_log_file"

    fun install(context: Context) {
        val appContext = context.applicationContext
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            if (thread !== Looper.getMainLooper().thread) {
                previous?.uncaughtException(thread, throwable)
                return@setDefaultUncaughtExceptionHandler
            }
            runCatching {
                openErrorScreen(appContext, CrashType.LAUNCHER_CRASH, throwable)
            }.onFailure {
                previous?.uncaughtException(thread, throwable)
                return@setDefaultUncaughtExceptionHandler
            }
            Process.killProcess(Process.myPid())
        }
    }

    /** Saves the crash to a log file and starts the error screen in a new task. */
    fun openErrorScreen(context: Context, type: CrashType, throwable: Throwable) {
        val text = throwable.stackTraceToString()
        val logFile = runCatching { writeLog(text) }.getOrNull()
        Logger.error(TAG, "Uncaught exception on the main thread", throwable)
        val intent = Intent(context, ErrorActivity::class.java)
            .putExtra(EXTRA_CRASH_TYPE, type.name)
            .putExtra(EXTRA_CRASH_TEXT, text)
            .putExtra(EXTRA_LOG_FILE, logFile?.absolutePath)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
    }

    private fun writeLog(text: String): File {
        val time = Date()
        val dir = PathManager.DIR_LAUNCHER_LOGS.apply { mkdirs() }
        val name = "crash_" + SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ROOT).format(time) + ".log"
        return File(dir, name).apply {
            writeText(
                "time=${SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ROOT).format(time)}\n" +
                "device=${Build.MANUFACTURER} ${Build.MODEL} android=${Build.VERSION.RELEASE} sdk=${Build.VERSION.SDK_INT}\n" +
                "----\n" + text
            )
        }
    }
}
