/*
 * Renders MythosScreen with the application context and a fresh view model store, against a local
 * server holding a two-edition manifest whose latest is e2. A game log and the exit mark are set
 * before composition, so opening the screen should upload the logs changed since the last upload,
 * logcat included. The test then opens the version browser and checks the update button, the
 * Latest label and both edition names. Finally it scrolls to Send logs, clicks it and waits for a
 * status containing "Sent".
 */
package com.prinetec.zalithlauncher.mythos

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.v2.runComposeUiTest
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.prinetec.zalithlauncher.BuildKeys
import com.prinetec.zalithlauncher.TestKit
import com.prinetec.zalithlauncher.game.path.versionsHome
import com.prinetec.zalithlauncher.utils.GSON
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class MythosScreenTest {
    @Test
    fun listsTheEditionsAndSendsTheLogsAfterAGame() {
        val server = TestKit.server()
        val editions = listOf(EditionEntry(id = "e1", name = "First", released = "2025-01-01"), EditionEntry(id = "e2", name = "Second", released = "2025-02-01"))
        server.put("editions.example", "api/edition/manifest", GSON.toJson(EditionManifest("e2", editions)).toByteArray())
        val gameLog = java.io.File(versionsHome, "A/${BuildKeys.LAUNCHER_IDENTIFIER}/latest_game.log")
        gameLog.parentFile.mkdirs()
        gameLog.writeText("game")
        // Marking the game exit before composing is what leads the screen to send logs as soon as
        // it opens.
        Mythos.markGameExited()
        // The screen's view models come from this store, so they start fresh in this test.
        val owner = object : ViewModelStoreOwner { override val viewModelStore = ViewModelStore() }
        try {
            runComposeUiTest {
                setContent {
                    CompositionLocalProvider(LocalContext provides RuntimeEnvironment.getApplication(), LocalViewModelStoreOwner provides owner) {
                        MythosScreen()
                    }
                }
                // The exit mark sends the logs changed since the last upload.
                TestKit.waitFor("the upload after the game") { server.uploads.any { it.query["name"] == "logcat" } }
                assertTrue(server.uploads.any { it.query["name"] == "A_latest_game" })

                onNodeWithText("Play Mythos").assertExists()
                onNodeWithText("Browse versions").performClick()
                // The edition list loads asynchronously. Second is the latest edition, so its row
                // appearing means the manifest has arrived.
                waitUntil(timeoutMillis = 15_000) { onAllNodes(hasText("Second")).fetchSemanticsNodes().isNotEmpty() }
                onNodeWithText("Check for updates").assertExists()
                onNodeWithText("Latest").assertExists()
                onNodeWithText("First").assertExists()

                // Send logs may lie outside the visible area, so the scrollable container is
                // scrolled to it before the click.
                onNode(hasScrollAction()).performScrollToNode(hasText("Send logs"))
                onNodeWithText("Send logs").performClick()
                // The check is a substring match, so any text containing "Sent" passes.
                waitUntil(timeoutMillis = 15_000) { onAllNodes(hasText("Sent", substring = true)).fetchSemanticsNodes().isNotEmpty() }
            }
        } finally {
            server.stop()
        }
    }
}
