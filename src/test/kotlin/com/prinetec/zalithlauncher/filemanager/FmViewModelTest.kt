package com.prinetec.zalithlauncher.filemanager

import android.content.Intent
import android.net.Uri
import com.prinetec.zalithlauncher.filemanager.logic.DirStats
import com.prinetec.zalithlauncher.filemanager.logic.FmTrash
import com.prinetec.zalithlauncher.filemanager.viewmodel.DirScanUiState
import com.prinetec.zalithlauncher.filemanager.viewmodel.FileManagerViewModel
import com.prinetec.zalithlauncher.utils.file.formatFileSize
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FmViewModelTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var root: File
    private lateinit var saves: File
    private lateinit var options: File
    private lateinit var trashDir: File
    private lateinit var vm: FileManagerViewModel

    @Before
    fun setUp() {
        root = tmp.newFolder("game")
        saves = File(root, "saves")
        File(saves, "world").mkdirs()
        File(saves, "world/level.dat").writeText("level")
        options = File(root, "options.txt").apply { writeText("a=1") }
        trashDir = tmp.newFolder("trash")
        vm = FileManagerViewModel(root, FmTrash(trashDir))
    }

    private fun Job.await() = runBlocking { join() }
    private fun names() = vm.entries.value.map { it.name }

    @Test
    fun browsesFoldersWithHistory() {
        assertEquals(listOf("saves", "options.txt"), names())
        vm.open(saves)
        assertEquals(listOf("world"), names())
        vm.goBack()
        assertEquals(root, vm.dir)
        vm.goForward()
        assertEquals(saves, vm.dir)
        vm.goParent()
        assertEquals(root, vm.dir)
        assertFalse(vm.canGoForward)
        assertTrue(vm.canGoBack)
    }

    @Test
    fun fileActions() {
        vm.saveText(options, "a=2").await()
        vm.copy(listOf(options))
        vm.paste().await()
        assertEquals("a=2", File(root, "options (1).txt").readText())
        vm.rename(File(root, "options (1).txt"), "copy.txt").await()
        vm.compress(options).await()
        assertEquals("zip", vm.entries.value.single { it.name == "options.zip" }.archiveType)
        vm.extract(File(root, "options.zip")).await()
        assertEquals("a=2", File(root, "options/options.txt").readText())

        vm.cut(listOf(File(root, "copy.txt")))
        vm.open(saves)
        vm.paste().await()
        assertTrue(File(saves, "copy.txt").exists() && !File(root, "copy.txt").exists())
        assertTrue(vm.clipboard.isEmpty())

        vm.create("new.txt", folder = false).await()
        vm.rename(File(saves, "new.txt"), "copy.txt").await()
        assertNotNull(vm.error.value)
        assertEquals(listOf("world", "copy.txt", "new.txt"), names())
    }

    @Test
    fun folderActions() {
        vm.copy(listOf(saves))
        vm.paste().await()
        assertEquals("level", File(root, "saves (1)/world/level.dat").readText())
        vm.compress(saves).await()
        vm.extract(File(root, "saves.zip")).await()
        assertEquals("level", File(root, "saves (2)/saves/world/level.dat").readText())
        vm.create("mods", folder = true).await()
        assertTrue(File(root, "mods").isDirectory)
    }

    @Test
    fun sharesFilesAndZippedFolders() {
        val app = RuntimeEnvironment.getApplication()
        fun sharedUri(): Uri {
            val chooser = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            return send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        }
        vm.share(app, options).await()
        assertEquals(options.absolutePath, sharedUri().path)
        vm.share(app, saves).await()
        val zip = File(sharedUri().path!!)
        assertEquals(File(app.cacheDir, "share/saves.zip"), zip)
        assertTrue(zip.length() > 0)
    }

    @Test
    fun multiSelectRangeAndBatchDelete() {
        vm.create("b.txt", folder = false).await()
        vm.create("c.txt", folder = false).await()
        vm.toggleSelection(saves)
        vm.selectRange(File(root, "c.txt"))
        assertEquals(setOf(saves, File(root, "b.txt"), File(root, "c.txt")), vm.selection)
        vm.toggleSelection(File(root, "b.txt"))
        vm.delete(vm.selection).await()
        assertEquals(listOf("b.txt", "options.txt"), names())
        assertEquals(2, vm.trashItems.value.size)
        vm.selectAll()
        assertEquals(2, vm.selection.size)
        vm.clearSelection()
        assertTrue(vm.selection.isEmpty())
    }

    @Test
    fun deletedFolderKeepsSourceAndTimeAndScans() {
        val before = System.currentTimeMillis()
        vm.delete(listOf(saves)).await()
        assertFalse(saves.exists())
        val item = FmTrash(trashDir).items().single()
        assertEquals(saves.absolutePath, item.sourcePath)
        assertEquals("saves", item.name)
        assertTrue(item.deletedMs in before..System.currentTimeMillis())
        vm.scan(item.file).await()
        assertEquals(DirScanUiState(DirStats(totalSize = 5, fileCount = 1, dirCount = 1), running = false), vm.dirScan.value)
    }

    @Test
    fun formatsSizes() {
        assertEquals("1023 B", formatFileSize(1023))
        assertEquals("1.0 KB", formatFileSize(1024))
        assertEquals("1.5 MB", formatFileSize(1536L * 1024))
    }
}
