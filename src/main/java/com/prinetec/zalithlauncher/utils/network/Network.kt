/*
 * Blocking HTTP helpers built on the shared DOWNLOAD_OKHTTP_CLIENT, plus a check for cellular
 * data. Both fetch functions run the call synchronously with execute, so they must run off the
 * main thread. Both turn a non-2xx status into an IOException.
 */
package com.prinetec.zalithlauncher.utils.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.prinetec.zalithlauncher.path.DOWNLOAD_OKHTTP_CLIENT
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.security.MessageDigest

/** GETs [url] as text; a non-2xx answer throws. */
fun fetchStringFromUrl(url: String): String {
    val request = Request.Builder().url(url).build()
    return DOWNLOAD_OKHTTP_CLIENT.newCall(request).execute().use { response ->
        if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
        response.body.string()
    }
}

/**
 * Downloads [url] into [file] (through a sibling .part file). When [sha1] is given, the
 * download must match it, otherwise nothing is kept and this throws.
 */
fun downloadFile(url: String, file: File, sha1: String? = null) {
    file.parentFile?.mkdirs()
    val part = File(file.path + ".part")
    val request = Request.Builder().url(url).build()
    // The hash is updated from the same buffer that is written to the file, so the body is read
    // only once.
    val digest = MessageDigest.getInstance("SHA-1")
    DOWNLOAD_OKHTTP_CLIENT.newCall(request).execute().use { response ->
        if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
        response.body.byteStream().use { input ->
            part.outputStream().use { out ->
                val buf = ByteArray(64 * 1024)
                while (true) {
                    val n = input.read(buf)
                    if (n < 0) break
                    digest.update(buf, 0, n)
                    out.write(buf, 0, n)
                }
            }
        }
    }
    // Produces the 20-byte digest as 40 lower-case hex characters. The comparison ignores case, so
    // an upper-case expected value also matches.
    val actual = digest.digest().joinToString("") { "%02x".format(it) }
    if (sha1 != null && !actual.equals(sha1, ignoreCase = true)) {
        part.delete()
        throw IOException("sha1 of $url is $actual, expected $sha1")
    }
    // If the first rename fails, the existing target is deleted and the rename is tried once more.
    if (!part.renameTo(file)) {
        file.delete()
        if (!part.renameTo(file)) throw IOException("cannot move download to $file")
    }
}

/** True when the active network is a cellular one. */
fun isUsingMobileData(context: Context): Boolean {
    // A missing connectivity service or no active network counts as not cellular.
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
    val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
    return caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
}
