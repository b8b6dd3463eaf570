package com.prinetec.zalithlauncher.filemanager.logic

import java.io.File
import java.util.Properties
import java.util.UUID

/** One deleted entry: [file] is its copy in the trash. */
class FmTrashItem(val file: File, val sourcePath: String, val deletedMs: Long) {
    val name: String get() = File(sourcePath).name
}

/**
 * A trash folder: each deleted entry is kept as `<id>`, with `<id>.info` holding its source path
 * and deletion time.
 */
class FmTrash(private val dir: File) {
    fun moveToTrash(file: File): FmTrashItem {
        dir.mkdirs()
        val now = System.currentTimeMillis()
        val id = "$now-${UUID.randomUUID()}"
        val item = FmTrashItem(File(dir, id), file.absolutePath, now)
        moveFile(file, item.file)
        val info = Properties()
        info.setProperty(KEY_SOURCE, item.sourcePath)
        info.setProperty(KEY_DELETED, now.toString())
        File(dir, id + INFO).outputStream().use { info.store(it, null) }
        return item
    }

    /** The kept entries, newest first. */
    fun items(): List<FmTrashItem> =
        dir.listFiles { f -> f.name.endsWith(INFO) }.orEmpty().mapNotNull { infoFile ->
            val file = File(dir, infoFile.name.removeSuffix(INFO))
            val info = Properties().apply { infoFile.inputStream().use { load(it) } }
            val source = info.getProperty(KEY_SOURCE) ?: return@mapNotNull null
            if (!file.exists()) null
            else FmTrashItem(file, source, info.getProperty(KEY_DELETED)?.toLongOrNull() ?: infoFile.lastModified())
        }.sortedByDescending { it.deletedMs }

    private companion object {
        const val INFO = ".info"
        const val KEY_SOURCE = "source"
        const val KEY_DELETED = "deleted"
    }
}
