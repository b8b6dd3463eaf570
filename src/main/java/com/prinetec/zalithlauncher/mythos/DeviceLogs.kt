package com.prinetec.zalithlauncher.mythos

import android.os.Build
import com.prinetec.zalithlauncher.BuildKeys
import com.prinetec.zalithlauncher.game.path.gameHome
import com.prinetec.zalithlauncher.game.path.versionsHome
import com.prinetec.zalithlauncher.path.DOWNLOAD_OKHTTP_CLIENT
import com.prinetec.zalithlauncher.path.PathManager
import com.prinetec.zalithlauncher.setting.launcherMMKV
import com.prinetec.zalithlauncher.utils.logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import java.io.FileInputStream

/**
 * Diagnostics: ships local launcher and game logs of every instance, plus a
 * logcat snapshot, to a remote endpoint. Every upload failure is logged and
 * swallowed.
 */
object DeviceLogs {

    private const val TAG = "MythosLogs"

    // key sent with every upload request
    private const val KEY = "YOUR_DIAG_KEY"
    // upload endpoint
    private const val URL = "https://logs.example/api/mythos-logs"

    // per-file cap so one huge crash log can't blow the POST
    private const val MAX_BYTES = 6 * 1024 * 1024
    // last-upload watermark: only ship logs touched since this moment
    private const val MARK = "mythos_logs_uploaded_at"

    private fun header(): String = buildString {
        appendLine("device=${Build.MANUFACTURER} ${Build.MODEL} (${Build.DEVICE}) " +
                "soc=${if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Build.SOC_MODEL else Build.HARDWARE}")
        appendLine("android=${Build.VERSION.RELEASE} sdk=${Build.VERSION.SDK_INT} abi=${Build.SUPPORTED_ABIS.joinToString()}")
        appendLine("----")
    }

    private fun tail(f: File): String {
        val len = f.length()
        // Larger files keep only their last MAX_BYTES; a 10 MiB log skips its first 4 MiB.
        if (len <= MAX_BYTES) return f.readText()
        return FileInputStream(f).use { stream ->
            stream.skip(len - MAX_BYTES)
            "[...truncated...]\n" + stream.readBytes().decodeToString()
        }
    }

    /**
     * Any exception, such as a network error, is logged and counts as not sent.
     */
    private fun post(name: String, body: String): Boolean = runCatching {
        val req = Request.Builder()
            .url(URL.toHttpUrl().newBuilder().addQueryParameter("name", name).build())
            .header("x-mythos-key", KEY)
            .post(body.toRequestBody("text/plain; charset=utf-8".toMediaType()))
            .build()
        // The response is closed here; a non-2xx status returns false rather than throwing.
        DOWNLOAD_OKHTTP_CLIENT.newCall(req).execute().use { it.isSuccessful }
    }.getOrElse {
        Logger.warning(TAG, "upload $name failed", it)
        false
    }

    /**
     * Dumps the last 4000 lines and exits; on failure the post carries only the header.
     */
    private fun logcat(): String = runCatching {
        val p = ProcessBuilder("logcat", "-d", "-t", "4000", "-v", "threadtime")
            .redirectErrorStream(true).start()
        val out = p.inputStream.reader().buffered().readText()
        // Output is read fully before waiting so the process never stalls on a full pipe.
        p.waitFor()
        out
    }.getOrDefault("")

    /** Returns how many logs were uploaded, logcat included. Only logs changed since the last upload are sent unless [force] is set. */
    suspend fun upload(force: Boolean = false): Int = withContext(Dispatchers.IO) {
        val mmkv = launcherMMKV()
        // With force the watermark is 0, so every existing file with a positive modification time
        // qualifies.
        val since = if (force) 0L else mmkv.getLong(MARK, 0L)
        // Taken before scanning, so a file written during the upload has a later timestamp and
        // qualifies next run.
        val now = System.currentTimeMillis()
        val pending = ArrayList<Pair<String, File>>() // name -> file

        // every instance's game + jvm log and crash reports touched since last upload
        val versionsDir = File(versionsHome)
        versionsDir.listFiles()?.filter { it.isDirectory }?.forEach { inst ->
            val logs = File(inst, BuildKeys.LAUNCHER_IDENTIFIER)
            listOf("latest_game.log", "latest_jvm.log").forEach { name ->
                File(logs, name).let { f ->
                    if (f.isFile && f.lastModified() > since) {
                        pending.add("${inst.name}_${name.removeSuffix(".log")}" to f)
                    }
                }
            }
            // Every crash report of an instance is posted under the same name.
            File(inst, "crash-reports").listFiles()?.forEach { cr ->
                if (cr.lastModified() > since) pending.add("${inst.name}_crash" to cr)
            }
        }
        // shared game dir crash reports, same watermark
        val shared = File(File(gameHome), "crash-reports")
        shared.listFiles()?.forEach { cr ->
            if (cr.lastModified() > since) pending.add("crash" to cr)
        }
        // launcher's own recent session logs
        val launcherLogs = PathManager.DIR_LAUNCHER_LOGS
        launcherLogs.listFiles()?.filter { it.isFile && it.lastModified() > since }
            ?.sortedByDescending { it.lastModified() }?.take(3)
            ?.forEach { pending.add("launcher_${it.nameWithoutExtension}" to it) }

        // Without force, nothing new means no logcat post and the watermark stays put; with force,
        // logcat is still sent.
        if (pending.isEmpty() && !force) return@withContext 0

        var sent = 0
        val hdr = header()
        for ((name, file) in pending) {
            val body = hdr + "file=${file.absolutePath}\n----\n" + tail(file)
            if (post(name, body)) sent++
        }
        // system log snapshot isn't tied to one instance
        if (post("logcat", hdr + logcat())) sent++

        // The watermark moves only when every post went through, so failed logs are sent again.
        if (sent == pending.size + 1) mmkv.putLong(MARK, now)
        Logger.info(TAG, "uploaded $sent logs")
        sent
    }
}
