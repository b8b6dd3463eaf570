/*
 * Reads the crash type, stack-trace text and log path from the intent that CrashHandler builds,
 * then shows them in ErrorScreen with actions to share a link, share the log file, restart or
 * exit. The log file is kept in a field so the share actions can reach it after composition.
 * Uploading runs on a worker thread, and its result comes back to the UI thread for a toast or a
 * share chooser. Restart and exit both end in finishing every activity and killing the current
 * process.
 */
package com.prinetec.zalithlauncher.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.text.font.FontFamily
import com.google.gson.JsonParser
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.filemanager.logic.FmShareProvider
import com.prinetec.zalithlauncher.path.DOWNLOAD_OKHTTP_CLIENT
import com.prinetec.zalithlauncher.ui.screens.main.ErrorScreen
import com.prinetec.zalithlauncher.utils.logging.Logger
import okhttp3.FormBody
import okhttp3.Request
import java.io.File
import java.io.IOException
import kotlin.concurrent.thread

/**
 * Shows [ErrorScreen] for a crash that [CrashHandler] caught. Meant to run in a process of its own,
 * so that restarting and exiting end only this screen's process.
 */
class ErrorActivity : Activity() {
    private var logFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a missing extra falls back to LAUNCHER_CRASH; a name that matches no constant makes
        // valueOf throw.
        val crashType = intent.getStringExtra(CrashHandler.EXTRA_CRASH_TYPE)?.let { CrashType.valueOf(it) }
            ?: CrashType.LAUNCHER_CRASH
        val text = intent.getStringExtra(CrashHandler.EXTRA_CRASH_TEXT).orEmpty()
        // The path is kept only if it names an existing regular file. If writeLog failed, the
        // extra is null, and a log deleted since then is also dropped, so hasLog is false in both
        // cases.
        logFile = intent.getStringExtra(CrashHandler.EXTRA_LOG_FILE)?.let(::File)?.takeIf { it.isFile }
        val hasLog = logFile != null

        setContent {
            MaterialTheme {
                ErrorScreen(
                    crashType,
                    hasLog,
                    hasLog,
                    true,
                    ::shareLink,
                    ::shareLogs,
                    ::restart,
                    ::exit
                ) {
                    // The stack trace is selectable, so it can be copied even when no log file
                    // exists.
                    SelectionContainer {
                        Text(text = text, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }

    /** Uploads the crash log to the log-sharing service and shares the link it answers with. */
    private fun shareLink() {
        // Without a log file this returns without showing anything.
        val file = logFile ?: return
        Toast.makeText(this, R.string.crash_link_share_uploading, Toast.LENGTH_SHORT).show()
        // The blocking upload runs off the main thread. runCatching catches HTTP errors, network
        // errors and unparsable answers alike.
        thread(name = "CrashLogUpload") {
            val result = runCatching { uploadLog(file.readText()) }
            // Toasts and startActivity are posted back to the UI thread.
            runOnUiThread {
                result.onSuccess { link ->
                    if (link == null) {
                        Toast.makeText(this, R.string.crash_link_share_failed_link_not_found, Toast.LENGTH_LONG).show()
                    } else {
                        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link)
                        startActivity(Intent.createChooser(send, getString(R.string.crash_link_share_button)))
                    }
                }.onFailure {
                    Logger.warning(TAG, "Failed to upload the crash log", it)
                    Toast.makeText(this, R.string.crash_link_share_failed, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /** Sends the crash log file itself to an app of the user's choice. */
    private fun shareLogs() {
        val file = logFile ?: return
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_STREAM, FmShareProvider.uriFor(this, file))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(send, getString(R.string.crash_share_logs)))
    }

    /** Starts the launcher again from its main activity, then ends this screen. */
    private fun restart() {
        // If the package has no launch intent, nothing is started and the screen just exits. The
        // two flags start the launcher in a fresh task.
        packageManager.getLaunchIntentForPackage(packageName)?.let {
            startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
        // exit comes after startActivity, so the launch request is handed to the system before
        // this process is killed.
        exit()
    }

    private fun exit() {
        finishAffinity()
        Process.killProcess(Process.myPid())
    }

    companion object {
        private const val TAG = "ErrorActivity"
        internal const val LOG_SHARE_URL = "https://api.mclo.gs/1/log"

        /** Posts [content] to the log-sharing service; returns the link it answers with, if any. */
        internal fun uploadLog(content: String, url: String = LOG_SHARE_URL): String? {
            // The log goes as the form field "content". The url parameter lets callers point the
            // upload elsewhere.
            val request = Request.Builder().url(url).post(FormBody.Builder().add("content", content).build()).build()
            // execute blocks the thread, and use closes the response. Any non-2xx status becomes
            // an IOException.
            val body = DOWNLOAD_OKHTTP_CLIENT.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                response.body.string()
            }
            // asJsonObject throws if the body is not a JSON object, and shareLink then reports a
            // failed upload.
            val json = JsonParser.parseString(body).asJsonObject
            return json.get("url")?.takeIf { it.isJsonPrimitive }?.asString
        }
    }
}
