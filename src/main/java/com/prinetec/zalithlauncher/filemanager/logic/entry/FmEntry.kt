package com.prinetec.zalithlauncher.filemanager.logic.entry

import java.io.File

/** One entry of a listed folder, read from the disk when it is made. */
class FmEntry(val file: File) {
    val name: String = file.name
    private val directory = file.isDirectory
    /** Byte length of a file; 0 for a folder. */
    val size: Long = if (directory) 0L else file.length()
    val modifiedMs: Long = file.lastModified()
    /** The archive format that this entry can be extracted as, or null when it is not an archive. */
    val archiveType: String? = if (directory) null else file.extension.lowercase().takeIf { it in ARCHIVE_TYPES }

    fun isDirectory(): Boolean = directory
    fun isFile(): Boolean = !directory

    private companion object {
        /** Zip-based formats that java.util.zip reads. */
        val ARCHIVE_TYPES = setOf("zip", "jar")
    }
}
