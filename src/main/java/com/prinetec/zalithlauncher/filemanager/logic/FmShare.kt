/*
 * Shares a file or folder with other apps. shareFile zips a folder into the cache first, builds a
 * content URI from the file's absolute path with FmShareProvider.uriFor, and launches a chooser.
 * The provider later maps that URI's path straight back to a File and serves it read-only.
 */
package com.prinetec.zalithlauncher.filemanager.logic

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import java.io.File
import java.net.URLConnection

/**
 * Sends [file] to another app with ACTION_SEND; a folder is zipped into [cacheDir] first. The file
 * is handed over through [FmShareProvider] with a read grant.
 */
fun shareFile(context: Context, file: File, cacheDir: File) {
    val sent = if (file.isDirectory) {
        // A folder becomes cacheDir/share/<name>.zip, replacing any earlier zip of that name.
        File(cacheDir, "share").apply { mkdirs() }.let { File(it, file.name + ".zip") }
            .also { compress(listOf(file), it) }
    } else file
    val send = Intent(Intent.ACTION_SEND)
        .setType(mimeTypeOf(sent.name))
        .putExtra(Intent.EXTRA_STREAM, FmShareProvider.uriFor(context, sent))
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // NEW_TASK lets a non-activity context start the chooser.
    context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

private fun mimeTypeOf(name: String): String = URLConnection.guessContentTypeFromName(name) ?: "*/*"

/** Read-only provider of shared files: `content://<package>.fmshare/<absolute path>`. */
class FmShareProvider : ContentProvider() {
    override fun onCreate(): Boolean = true

    override fun getType(uri: Uri): String = mimeTypeOf(fileOf(uri).name)

    /**
     * The mode is ignored; every file opens read-only.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY)

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val file = fileOf(uri)
        return MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply {
            addRow(arrayOf<Any>(file.name, file.length()))
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    /**
     * The inverse of uriFor: the URI path is the absolute file path. A URI without a path throws.
     */
    private fun fileOf(uri: Uri) = File(uri.path!!)

    companion object {
        fun uriFor(context: Context, file: File): Uri =
            Uri.Builder().scheme("content").authority(context.packageName + ".fmshare").path(file.absolutePath).build()
    }
}
