package com.prinetec.zalithlauncher.filemanager.logic

import com.prinetec.zalithlauncher.filemanager.logic.entry.FmEntry
import java.io.File
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

/** Sizes and counts of everything inside a folder (the folder itself not counted). */
data class DirStats(val totalSize: Long, val fileCount: Int, val dirCount: Int)

/** The folder's entries, folders first, each group by name. */
fun listEntries(dir: File): List<FmEntry> =
    dir.listFiles().orEmpty().map(::FmEntry)
        .sortedWith(compareBy<FmEntry> { it.isFile() }.thenBy(String.CASE_INSENSITIVE_ORDER) { it.name })

/** `dir/name`, or `dir/name (n).ext` with the lowest free n when that exists. */
fun uniqueFile(dir: File, name: String): File {
    var file = File(dir, name)
    val dot = name.lastIndexOf('.').takeIf { it > 0 } ?: name.length
    var n = 1
    while (file.exists()) file = File(dir, "${name.take(dot)} (${n++})${name.drop(dot)}")
    return file
}

/** Renames, falling back to copy and delete (e.g. across storage volumes). */
fun moveFile(src: File, dst: File) {
    if (!src.renameTo(dst)) {
        src.copyRecursively(dst)
        src.deleteRecursively()
    }
}

fun copyInto(src: File, dir: File): File = uniqueFile(dir, src.name).also { src.copyRecursively(it) }

/** Moves into [dir]; an entry already there stays as it is. */
fun moveInto(src: File, dir: File): File =
    if (src.parentFile == dir) src else uniqueFile(dir, src.name).also { moveFile(src, it) }

fun renameFile(file: File, newName: String): File {
    val target = File(file.parentFile, newName)
    if (target.exists() || !file.renameTo(target)) throw IOException("Cannot rename ${file.name} to $newName")
    return target
}

fun createEntry(dir: File, name: String, folder: Boolean): File {
    val file = File(dir, name)
    val created = if (folder) file.mkdir() else file.createNewFile()
    if (!created) throw IOException("Cannot create $file")
    return file
}

/** Writes [sources] (files or whole folders) into the zip [target]. */
fun compress(sources: List<File>, target: File) {
    ZipOutputStream(target.outputStream().buffered()).use { zip ->
        for (src in sources) {
            val base = src.absoluteFile.parentFile
            src.absoluteFile.walkTopDown().forEach { file ->
                val path = file.relativeTo(base).invariantSeparatorsPath
                if (file.isDirectory) {
                    zip.putNextEntry(ZipEntry("$path/"))
                } else {
                    zip.putNextEntry(ZipEntry(path))
                    file.inputStream().use { it.copyTo(zip) }
                }
                zip.closeEntry()
            }
        }
    }
}

/** Unpacks the zip [archive] into [dest]. */
fun extract(archive: File, dest: File) {
    val root = dest.canonicalFile
    ZipFile(archive).use { zip ->
        for (entry in zip.entries()) {
            val out = File(root, entry.name)
            if (!out.canonicalPath.startsWith(root.path + File.separator)) throw IOException("Bad entry ${entry.name}")
            if (entry.isDirectory) {
                out.mkdirs()
            } else {
                out.parentFile.mkdirs()
                zip.getInputStream(entry).use { input -> out.outputStream().use { input.copyTo(it) } }
            }
        }
    }
}

fun scanDir(dir: File): DirStats {
    var size = 0L
    var files = 0
    var dirs = 0
    dir.walkTopDown().drop(1).forEach {
        if (it.isDirectory) dirs++ else { files++; size += it.length() }
    }
    return DirStats(size, files, dirs)
}
