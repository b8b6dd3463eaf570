/*
 * Drives the file manager screen through Compose UI tests under Robolectric, with each test
 * starting from the same small game folder on disk. The screen helper builds that folder and gives
 * the view model its own trash folder. It then hands both the view model and the root to the test
 * body, which clicks through menus and checks the files on disk or the view model's state. Labels
 * come from the app's string resources, so the tests follow them whatever they read.
 */
package com.prinetec.zalithlauncher.filemanager

import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.test.v2.runComposeUiTest
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.TestKit
import com.prinetec.zalithlauncher.TestKit.waitForText
import com.prinetec.zalithlauncher.filemanager.logic.FmTrash
import com.prinetec.zalithlauncher.filemanager.logic.compress
import com.prinetec.zalithlauncher.filemanager.ui.FileManagerScreen
import com.prinetec.zalithlauncher.filemanager.viewmodel.FileManagerViewModel
import com.prinetec.zalithlauncher.utils.file.formatFileSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class FmScreenTest {
    /**
     * Gives every test fresh game and trash folders, which are removed afterwards.
     */
    @get:Rule val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private fun str(id: Int) = app.getString(id)

    /** A game folder with saves/world (2 files, 2 folders), options.txt and pack.zip. */
    private fun screen(block: ComposeUiTest.(FileManagerViewModel, File) -> Unit) {
        val root = tmp.newFolder("game")
        File(root, "saves/world/region").mkdirs()
        File(root, "saves/world/level.dat").writeText("level")
        File(root, "saves/world/region/r.0.0.mca").writeText("region")
        File(root, "options.txt").writeText("a=1")
        // pack.zip holds options.txt, so extracting it later gives pack/options.txt with a=1.
        compress(listOf(File(root, "options.txt")), File(root, "pack.zip"))
        val vm = FileManagerViewModel(root, FmTrash(tmp.newFolder("trash")))
        runComposeUiTest {
            // The screen reads its Context from LocalContext, which here is the Robolectric
            // application.
            setContent { CompositionLocalProvider(LocalContext provides app) { FileManagerScreen(vm) } }
            block(vm, root)
        }
    }

    @Test
    fun browsesFolders() = screen { _, _ ->
        onNodeWithText("saves").performClick()
        onNodeWithText("world").performClick()
        onNodeWithText("level.dat").assertExists()
        onNodeWithContentDescription(str(R.string.fm_nav_parent)).performClick()
        onNodeWithText("world").assertExists()
        // Back follows the visit history, not the folder tree. After root, saves, world and a
        // parent step to saves, back goes to world, then to saves, then to root.
        onNodeWithContentDescription(str(R.string.fm_nav_back)).performClick()
        onNodeWithText("level.dat").assertExists()
        onNodeWithContentDescription(str(R.string.fm_nav_back)).performClick()
        onNodeWithContentDescription(str(R.string.fm_nav_back)).performClick()
        onNodeWithText("options.txt").assertExists()
    }

    @Test
    fun fileMenuEditsAndRenames() = screen { _, root ->
        onNodeWithText("options.txt").performClick()
        onNodeWithText(str(R.string.generic_edit)).performClick()
        onNode(hasSetTextAction()).performTextReplacement("a=2")
        onNodeWithText(str(R.string.generic_save)).performClick()
        // Saving happens off the test thread, so the file is polled until it holds the new text.
        waitUntil { File(root, "options.txt").readText() == "a=2" }

        onNodeWithText("options.txt").performClick()
        // options.txt is not an archive, so its menu has no Extract item.
        onAllNodesWithText(str(R.string.fm_extract)).assertCountEquals(0)
        onNodeWithText(str(R.string.generic_rename)).performClick()
        onNode(hasSetTextAction()).performTextReplacement("opts.txt")
        onNodeWithText(str(R.string.generic_confirm)).performClick()
        waitForText("opts.txt")

        // A name already taken is refused with an error; neither file changes.
        onNodeWithText("pack.zip").performClick()
        onNodeWithText(str(R.string.generic_rename)).performClick()
        onNode(hasSetTextAction()).performTextReplacement("opts.txt")
        onNodeWithText(str(R.string.generic_confirm)).performClick()
        waitForText("Cannot rename pack.zip to opts.txt")
        assertEquals("a=2", File(root, "opts.txt").readText())
        assertTrue(File(root, "pack.zip").isFile)
    }

    @Test
    fun sharesAFileAndAZippedFolder() = screen { _, root ->
        fun shared(): File {
            // The share action starts a chooser that wraps an ACTION_SEND intent. The path of that
            // intent's stream Uri is the file that was shared.
            waitUntil { shadowOf(app).peekNextStartedActivity() != null }
            val chooser = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            return File(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.path!!)
        }
        onNodeWithText("options.txt").performClick()
        onNodeWithText(str(R.string.generic_share)).performClick()
        // A single file is shared where it lies, under its own path.
        assertEquals(File(root, "options.txt"), shared())

        onNodeWithText("saves").performTouchInput { longClick() }
        onNodeWithText(str(R.string.generic_share)).performClick()
        val zip = shared()
        // A folder is zipped into the cache's share folder under its own name. The entries keep
        // the folder as the first part of their paths.
        assertEquals(File(app.cacheDir, "share/saves.zip"), zip)
        assertEquals("level", TestKit.entries(zip)["saves/world/level.dat"])
    }

    @Test
    fun folderAndArchiveMenus() = screen { _, root ->
        onNodeWithText("saves").performTouchInput { longClick() }
        // Long-pressing a folder opens its menu, which has no Edit item.
        onAllNodesWithText(str(R.string.generic_edit)).assertCountEquals(0)
        onNodeWithText(str(R.string.fm_archive)).performClick()
        waitForText("saves.zip")

        onNodeWithText("pack.zip").performClick()
        onAllNodesWithText(str(R.string.generic_edit)).assertCountEquals(0)
        onNodeWithText(str(R.string.fm_extract)).performClick()
        // Extracting pack.zip makes a folder named after it without the extension.
        waitForText("pack")
        assertEquals("a=1", File(root, "pack/options.txt").readText())
    }

    @Test
    fun multiSelectBySwipeAndRange() = screen { vm, root ->
        onNodeWithText("saves").performTouchInput { swipeRight() }
        // A right swipe selects a row without opening it.
        assertEquals(setOf(File(root, "saves")), vm.selection)
        onNodeWithText("pack.zip").performTouchInput { longClick() }
        // Long-pressing another row while one is selected selects the range between them. Here
        // that is saves, options.txt and pack.zip, the whole folder.
        assertEquals(3, vm.selection.size)
        onNodeWithText(str(R.string.generic_delete)).performClick()
        // Deleting moves all three entries to the trash, leaving the folder empty.
        waitUntil { vm.trashItems.value.size == 3 }
        assertEquals(emptyList<Any>(), vm.entries.value)
    }

    @Test
    fun deletedFolderShowsScannedPropertiesInTrash() = screen { _, root ->
        onNodeWithText("saves").performTouchInput { longClick() }
        onNodeWithText(str(R.string.generic_delete)).performClick()
        waitUntil { !File(root, "saves").exists() }
        onNodeWithContentDescription(str(R.string.fm_trash)).performClick()
        onNodeWithText("saves").performClick()
        // The trash scans the deleted folder: 5 bytes of "level" plus 6 of "region" give 11.
        waitForText(formatFileSize(11))
        onNodeWithText(File(root, "saves").absolutePath).assertExists()
        // The two files (level.dat and r.0.0.mca) and the two folders (world and region) each show
        // as a count of 2.
        onAllNodesWithText("2").assertCountEquals(2)
    }
}
