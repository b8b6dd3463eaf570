package com.prinetec.zalithlauncher.utils.logging

import android.util.Log
import com.prinetec.zalithlauncher.path.PathManager
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Writes to logcat and to this session's file in [PathManager.DIR_LAUNCHER_LOGS]. */
object Logger {
    private val sessionName = "log_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT).format(Date())}.log"
    private val timeFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.ROOT)

    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
        write("I", tag, msg, null)
    }

    fun warning(tag: String, msg: String, t: Throwable? = null) {
        Log.w(tag, msg, t)
        write("W", tag, msg, t)
    }

    fun error(tag: String, msg: String, t: Throwable? = null) {
        Log.e(tag, msg, t)
        write("E", tag, msg, t)
    }

    @Synchronized
    private fun write(level: String, tag: String, msg: String, t: Throwable?) {
        // Before the paths are set there is no log folder; logcat still has the line.
        runCatching {
            val dir = PathManager.DIR_LAUNCHER_LOGS.apply { mkdirs() }
            val line = "${timeFormat.format(Date())} $level/$tag: $msg\n" +
                (t?.let { Log.getStackTraceString(it) + "\n" } ?: "")
            File(dir, sessionName).appendText(line)
        }
    }
}
