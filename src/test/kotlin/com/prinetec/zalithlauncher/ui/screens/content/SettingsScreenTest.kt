/*
 * Runs SettingsScreen with a test-owned EventViewModel and checks side effects outside the UI:
 * control layout files on disk, the selected layout and IME key settings, the gamepad remapping
 * store, and events sent through the view model. The screen helper composes the screen with the
 * application context and then runs the test body. Because the test and the screen share one
 * EventViewModel, the test can both send key events into the screen and collect the events the
 * screen sends out.
 */
package com.prinetec.zalithlauncher.ui.screens.content

import android.view.KeyEvent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.v2.runComposeUiTest
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.path.PathManager
import com.prinetec.zalithlauncher.setting.AllSettings
import com.prinetec.zalithlauncher.ui.control.gamepad.remapperMMKV
import com.prinetec.zalithlauncher.viewmodel.EventViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The same instance is passed to the screen and used by the test, so events flow both ways
     * through it.
     */
    private val eventViewModel = EventViewModel()
    private fun str(id: Int) = app.getString(id)
    /**
     * listFiles returns null when the folder cannot be listed, and orEmpty turns that into an
     * empty list.
     */
    private fun layoutFiles() = PathManager.DIR_CONTROL_LAYOUTS.listFiles().orEmpty().toList()

    private fun screen(block: ComposeUiTest.() -> Unit) = runComposeUiTest {
        setContent { CompositionLocalProvider(LocalContext provides app) { SettingsScreen(eventViewModel) } }
        block()
    }

    @Test
    fun controlLayoutsAreCreatedSelectedCopiedAndDeleted() = screen {
        // The layout list must start empty, so the layout created below is the only file.
        onNodeWithText(str(R.string.control_manage_list_empty)).assertExists()
        onNodeWithText(str(R.string.control_manage_create_new)).performClick()
        // The list and the dialog both show a create-new text. This ancestor matcher picks the
        // dialog's button.
        val dialog = hasAnyAncestor(isDialog())
        onNode(hasSetTextAction() and hasText(str(R.string.control_manage_create_new_name))).performTextReplacement("Layout A")
        onNode(hasSetTextAction() and hasText(str(R.string.control_manage_create_new_author))).performTextReplacement("me")
        onNode(hasSetTextAction() and hasText(str(R.string.control_manage_create_new_version_name))).performTextReplacement("1.0")
        onNode(dialog and hasText(str(R.string.control_manage_create_new))).performClick()
        // single() fails unless exactly one layout file was written.
        val created = layoutFiles().single()
        // The entry's subtitle joins the author and the version name with " · ".
        onNodeWithText("me · 1.0").assertExists()

        onNodeWithText("Layout A").performClick()
        // Selecting a layout stores its file name in the controlLayout setting.
        waitUntil { AllSettings.controlLayout.state == created.name }

        onNodeWithContentDescription(str(R.string.generic_copy)).performClick()
        // A copy keeps the same display name, so two entries read "Layout A" and two files exist.
        waitUntil { onAllNodesWithText("Layout A").fetchSemanticsNodes().size == 2 }
        assertEquals(2, layoutFiles().size)

        // Deleting the first entry leaves one entry and one file.
        onAllNodesWithContentDescription(str(R.string.generic_delete)).onFirst().performClick()
        waitUntil { onAllNodesWithText("Layout A").fetchSemanticsNodes().size == 1 }
        assertEquals(1, layoutFiles().size)
    }

    @Test
    fun gamepadResetClearsTheRemappingAndSendsAToast() = screen {
        // Puts an entry into the remapping store so the reset has something to clear.
        remapperMMKV().putInt("button_a", 1)
        val events = mutableListOf<EventViewModel.Event>()
        val collector = CoroutineScope(Dispatchers.Unconfined)
        // The collector starts before the click so the toast sent by the reset reaches the list.
        // Cancelling the scope afterwards stops the collection.
        collector.launch { eventViewModel.events.collect { events += it } }
        onNodeWithText(str(R.string.settings_gamepad_remapping_reset_title)).performClick()
        waitUntil { events.isNotEmpty() }
        collector.cancel()
        assertTrue(remapperMMKV().allKeys().isEmpty())
        val toast = events.single() as EventViewModel.Event.Toast
        // The toast text is resolved with the application context and must match the
        // reset-finished string.
        assertEquals(str(R.string.settings_gamepad_remapping_reset_finished), toast.text.get(app))
    }

    @Test
    fun imeKeyCaptureSavesTheNextKeyPressed() = screen {
        // Clicking the setting starts key capture, which shows the summary text while it waits.
        onNodeWithText(str(R.string.settings_control_physical_key_bind_ime_title)).performClick()
        onNodeWithText(str(R.string.settings_control_physical_key_bind_ime_summary)).assertExists()
        // The key press reaches the screen only through the shared EventViewModel, as a key-down
        // event.
        eventViewModel.sendEvent(EventViewModel.Event.Key.OnKeyDown(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F1)))
        waitUntil { AllSettings.physicalKeyImeCode.state == KeyEvent.KEYCODE_F1 }
        // The saved key code is shown under its KeyEvent name, which for F1 is "KEYCODE_F1".
        onNodeWithText("KEYCODE_F1").assertExists()
    }
}
