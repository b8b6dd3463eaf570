/*
 * Exercises two version sub-screens with real files under the game home. One checks the server
 * list against a game prepared by Mythos and a local listening socket. The other checks the
 * screenshots manager against PNG files in the version's folder. Host supplies the application
 * context and a ViewModelStoreOwner kept across recompositions. The test then checks files on disk
 * after the UI actions, and the intent recorded by Robolectric when a screenshot is opened.
 */
package com.prinetec.zalithlauncher.ui.screens.content.versions

import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.v2.runComposeUiTest
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.TestKit
import com.prinetec.zalithlauncher.TestKit.waitFor
import com.prinetec.zalithlauncher.filemanager.logic.FmShareProvider
import com.prinetec.zalithlauncher.game.path.gameHome
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager
import com.prinetec.zalithlauncher.game.version.multiplayer.AllServers
import com.prinetec.zalithlauncher.mythos.Mythos
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import javax.imageio.ImageIO

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class VersionSettingsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Composable
    private fun Host(content: @Composable () -> Unit) {
        // remember keeps one store for the whole composition, so recomposing does not create new
        // view models.
        val owner = remember { object : ViewModelStoreOwner { override val viewModelStore = ViewModelStore() } }
        CompositionLocalProvider(LocalContext provides app, LocalViewModelStoreOwner provides owner, content = content)
    }

    @Test
    fun serversListTheMythosEntryAndAnAddedServerIsSavedAndChecked() {
        TestKit.version(Mythos.VERSION_NAME, """{"id":"Mythos"}""", TestKit.zip("a.txt" to byteArrayOf(1)))
        val version = VersionsManager.loadVersion(gameHome, Mythos.VERSION_NAME)!!
        // Preparing the game writes the Mythos server entry that the list is expected to show
        // first.
        runBlocking { Mythos.prepareGame(version) }
        // Port 0 takes a free port on the loopback address, so the added server points at a socket
        // that accepts connections. use closes it after the checks.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { game ->
            val address = "127.0.0.1:${game.localPort}"
            runComposeUiTest {
                setContent { Host { ServerListScreen(version) } }
                onNodeWithText(Mythos.SERVER_ADDRESS).assertExists()
                // The stand-in name has no address: its check fails.
                waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText(app.getString(R.string.servers_list_failed_to_connect))).fetchSemanticsNodes().isNotEmpty() }

                onNodeWithText(app.getString(R.string.servers_list_add_server)).performClick()
                // The first text field takes the name and the second takes the address.
                onAllNodes(hasSetTextAction())[0].performTextInput("Home")
                onAllNodes(hasSetTextAction())[1].performTextInput(address)
                onNodeWithText(app.getString(R.string.generic_confirm)).performClick()
                // A latency in " ms" shows that the check on the added server succeeded.
                waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText(" ms", substring = true)).fetchSemanticsNodes().isNotEmpty() }
            }
            // servers.dat is read back from the game folder and must hold the Mythos entry first,
            // then "Home" with its address. The file may be written after the UI shows the entry,
            // so the test waits for it.
            waitFor("servers.dat") {
                AllServers().apply { loadServers(File(version.getGameDir(), "servers.dat")) }.serverList
                    .map { it.name to it.originIp } == listOf(Mythos.SERVER_NAME to Mythos.SERVER_ADDRESS, "Home" to address)
            }
        }
    }

    @Test
    fun screenshotsAreListedSelectedDeletedAndOpened() {
        val dir = TestKit.version("Shots", """{"id":"Shots"}""", TestKit.zip("a.txt" to byteArrayOf(1)))
        val shots = File(dir, "screenshots").apply { mkdirs() }
        // a.png holds one byte that is not an image, while b.png is a real 4x4 PNG.
        val a = File(shots, "a.png").apply { writeBytes(byteArrayOf(1)) }
        val b = File(shots, "b.png").apply { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", this) }
        val version = VersionsManager.loadVersion(gameHome, "Shots")!!
        runComposeUiTest {
            setContent { Host { ScreenshotsManagerScreen(version) } }
            onNodeWithText("a.png").assertExists()
            // Waits for a node described as b.png, because the entries appear asynchronously.
            waitUntil { onAllNodesWithContentDescription("b.png").fetchSemanticsNodes().isNotEmpty() }
            // A long press starts selecting; select all and clear end it again.
            onNodeWithText("b.png").performTouchInput { longClick() }
            onNodeWithContentDescription(app.getString(R.string.fm_select_all)).performClick()
            onNodeWithContentDescription(app.getString(R.string.generic_clear)).performClick()
            // Selects only a.png, then deletes it, so the file and its entry both go away.
            onNodeWithText("a.png").performTouchInput { longClick() }
            onNodeWithContentDescription(app.getString(R.string.generic_delete)).performClick()
            onNodeWithText("a.png").assertDoesNotExist()
            // Not selecting, a tap opens the picture.
            onNodeWithText("b.png").performClick()
        }
        assertFalse(a.exists())
        // Robolectric records the started intent, which must be ACTION_VIEW on the share
        // provider's URI for b.png with read permission granted.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(FmShareProvider.uriFor(app, b), opened.data)
        assertTrue(opened.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }
}
