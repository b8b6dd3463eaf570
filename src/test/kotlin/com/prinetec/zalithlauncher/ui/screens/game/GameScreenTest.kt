/*
 * Robolectric tests of GameScreen and FloatingBall, driven by simulated input. The first test
 * composes GameScreen with a real Activity as LocalContext. It moves the pointer by touchpad drags
 * and by a captured pointer event on the activity's decor view, then checks the reported click
 * position. It also checks that dragging the ball saves its new position in launcherMMKV and that
 * clicking the ball opens a menu with a memory reading and an exit button. The second test checks
 * that a ball larger than its parent cannot be dragged out of place.
 */
package com.prinetec.zalithlauncher.ui.screens.game

import android.app.Activity
import android.view.MotionEvent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.v2.runComposeUiTest
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.setting.launcherMMKV
import com.prinetec.zalithlauncher.ui.components.FloatingBall
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class GameScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A set-up Activity rather than the application, so GameScreen gets a window whose decor view
     * can take pointer capture later.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun surfaceShowsTouchesAndTheBallMenuShowsMemoryAndExits() = runComposeUiTest {
        var exited = false
        // The saved ball position is seeded before composing, so the press at (110, 110) further
        // down is meant to land on the ball.
        launcherMMKV().putFloat("gameBallX", 100f).putFloat("gameBallY", 100f)
        val version = Version("1.21", Files.createTempDirectory("game").toFile())
        setContent {
            CompositionLocalProvider(LocalContext provides activity) { GameScreen(version = version, onExit = { exited = true }) }
        }
        onNodeWithText("1.21").assertExists()
        // A drag on the touchpad moves the pointer; the tap after it clicks where the pointer is
        onRoot().performTouchInput { down(Offset(300f, 300f)); moveBy(Offset(40f, 30f)); up() }
        onRoot().performTouchInput { click(Offset(300f, 300f)) }
        // The click lands at the drag's delta (40, 30), not at the tap's own (300, 300), so the
        // pointer is expected to start at the origin and move only by relative motion.
        onNodeWithText("Click at 40, 30").assertExists()
        // The mouse is captured on the activity window's view: once the system grants the capture
        // to the focused window, a captured movement moves the pointer
        val decorView = activity.window.decorView.apply { isFocusable = true; requestFocus() }
        // This calls the non-public ViewRootImpl.handlePointerCaptureChanged(true) by reflection
        // to mark capture as granted. It must run before the captured event below is dispatched.
        ReflectionHelpers.callInstanceMethod<Unit>(decorView.viewRootImpl, "handlePointerCaptureChanged", ClassParameter.from(Boolean::class.javaPrimitiveType, true))
        // Expected to act as a relative move: 40 + 5 and 30 + 5 give the "45, 35" checked next.
        decorView.dispatchCapturedPointerEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5f, 5f, 0))
        onRoot().performTouchInput { click(Offset(300f, 300f)) }
        onNodeWithText("Click at 45, 35").assertExists()

        // The ball starts where it was saved; dragging it saves where it ends
        val exit = app.getString(R.string.game_button_force_close)
        onRoot().performTouchInput { down(Offset(110f, 110f)); moveBy(Offset(0f, 40f)); up() }
        // Y is 100 saved plus the 40 dragged, which gives 140.
        assertEquals(140f, launcherMMKV().getFloat("gameBallY", 0f))
        // The drag must not open the ball's menu, so the exit text is still absent.
        assertTrue(onAllNodesWithText(exit).fetchSemanticsNodes().isEmpty())
        // (110, 150) is the same press point moved down by 40, so it clicks the ball where it now
        // is.
        onRoot().performTouchInput { click(Offset(110f, 150f)) }
        // Waits until some "…MB/…MB" text differs from "0MB/0MB", which shows that a memory
        // reading has arrived.
        waitUntil(timeoutMillis = 5_000) {
            onAllNodesWithText("MB/", substring = true).fetchSemanticsNodes().any {
                it.config[SemanticsProperties.Text].joinToString() != "0MB/0MB"
            }
        }
        onNodeWithText(exit).performClick()
        assertTrue(exited)
    }

    @Test
    fun ballLargerThanItsParentStaysInside() = runComposeUiTest {
        var position by mutableStateOf(Offset.Zero)
        val saved = mutableListOf<Offset>()
        setContent {
            Box(modifier = Modifier.size(40.dp)) {
                FloatingBall(
                    position = position,
                    onPositionChanged = { position = it },
                    onSavePos = { saved += position },
                    modifier = Modifier.requiredSize(120.dp).testTag("ball")
                ) {}
            }
        }
        // The drag tries to move a 120 dp ball inside a 40 dp box.
        onNodeWithTag("ball").performTouchInput { down(Offset(10f, 10f)); moveBy(Offset(60f, 60f)); up() }
        // onSavePos runs once, and it records Offset.Zero because the drag could not move the
        // ball.
        assertEquals(listOf(Offset.Zero), saved)
        assertEquals(Offset.Zero, position)
    }
}
