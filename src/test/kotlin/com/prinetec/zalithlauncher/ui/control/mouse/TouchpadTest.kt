/*
 * Drives TouchpadLayer with Compose test touch input and records every callback it fires into
 * lists, which each test then compares with the expected sequence. The touchpad helper composes
 * the layer under the tag "pad" and runs the test body in the same ComposeUiTest, so the fields
 * can be changed between gestures. mode, timeout and shown are Compose state, so writing them
 * recomposes the layer with the new parameter or removes it. moveOnly is a plain field that the
 * isMoveOnlyPointer lambda reads each time it is called. The last test drives SimpleMouseCapture
 * through a View subclass that records capture requests and the listener it is given.
 */
package com.prinetec.zalithlauncher.ui.control.mouse

import android.content.Context
import android.view.MotionEvent
import android.view.View
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.v2.runComposeUiTest
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.setting.enums.MouseControlMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class TouchpadTest {
    /**
     * Each entry is a text such as "tap 20,30", "long" or "end", so both the order and the tap
     * position can be compared in a single assertion.
     */
    private val calls = mutableListOf<String>()
    /**
     * Each move is stored with the absolute flag passed next to its offset: false for a relative
     * delta, true for a position on the pad.
     */
    private val moves = mutableListOf<Pair<Offset, Boolean>>()
    private val scrolls = mutableListOf<Offset>()
    /**
     * Pointer ids passed to onOccupiedPointer and onReleasePointer, compared so that every pointer
     * taken is checked to be given back.
     */
    private val occupied = mutableListOf<PointerId>()
    private val released = mutableListOf<PointerId>()
    private var mode by mutableStateOf(MouseControlMode.SLIDE)
    private var timeout by mutableStateOf(0L)
    /**
     * No recomposition is needed for a change to take effect, because the lambda reads the field
     * each time it runs.
     */
    private var moveOnly = false
    /**
     * Setting it to false removes the layer from composition while fingers may still be down.
     */
    private var shown by mutableStateOf(true)

    /**
     * The tag matches the testTag set on the layer's modifier.
     */
    private fun ComposeUiTest.pad() = onNodeWithTag("pad")

    private fun touchpad(block: ComposeUiTest.() -> Unit) = runComposeUiTest {
        setContent {
            // While shown is false nothing is composed, so ending a gesture by leaving composition
            // can be tested.
            if (shown) TouchpadLayer(
                modifier = Modifier.fillMaxSize().testTag("pad"),
                controlMode = mode,
                longPressTimeoutMillis = timeout,
                scrollGestureDistance = 10.dp,
                isMoveOnlyPointer = { moveOnly },
                onOccupiedPointer = { occupied += it },
                onReleasePointer = { released += it },
                onTap = { calls += "tap ${it.x.toInt()},${it.y.toInt()}" },
                onLongPress = { calls += "long" },
                onLongPressEnd = { calls += "end" },
                onPointerMove = { offset, absolute -> moves += offset to absolute },
                onScrollGesture = { scrolls += it }
            )
        }
        // The body runs after setContent, so every gesture targets a layer that is already on
        // screen.
        block()
    }

    @Test
    fun tapClicksAtItsPositionButNotWithAMoveOnlyPointer() = touchpad {
        // The tap is reported at its down point, truncated to whole pixels: (20f, 30f) becomes
        // "tap 20,30".
        pad().performTouchInput { down(Offset(20f, 30f)); up() }
        moveOnly = true
        // With the move-only flag set, the same down and up produce no tap, so calls keeps a
        // single entry.
        pad().performTouchInput { down(Offset(40f, 50f)); up() }
        assertEquals(listOf("tap 20,30"), calls)
        // Comparing the lists checks that each pointer occupied by either gesture was released, in
        // the same order.
        assertEquals(occupied, released)
    }

    @Test
    fun longPressWaitsForTheSystemTimeoutOrTheOneSet() = touchpad {
        // With automatic advancing off, the clock moves only through the explicit advance calls,
        // so the long-press delay can be measured.
        mainClock.autoAdvance = false
        pad().performTouchInput { down(center) }
        // With timeout 0 nothing has fired after 400 ms, yet "long" has fired by 600 ms, so the
        // default delay falls between them.
        mainClock.advanceTimeBy(400)
        assertTrue(calls.isEmpty())
        mainClock.advanceTimeBy(200)
        // Lifting after a long press adds "end" after "long", and no tap.
        pad().performTouchInput { up() }
        assertEquals(listOf("long", "end"), calls)

        calls.clear()
        // A set timeout of 1500 ms replaces the default: nothing fires at 1000 ms, and the long
        // press fires by 1600 ms.
        timeout = 1500L
        // One frame lets the layer recompose with the new timeout before the next press starts.
        mainClock.advanceTimeByFrame()
        pad().performTouchInput { down(center) }
        mainClock.advanceTimeBy(1000)
        assertTrue(calls.isEmpty())
        mainClock.advanceTimeBy(600)
        // The finger is still down, so no "end" follows yet.
        assertEquals(listOf("long"), calls)
    }

    @Test
    fun dragMovesByItsDeltaOrToThePointWithoutClicking() = touchpad {
        // In SLIDE mode the down point is not reported. Each moveBy arrives as its own delta with
        // absolute false.
        pad().performTouchInput { down(Offset(10f, 10f)); moveBy(Offset(50f, 0f)); moveBy(Offset(0f, 20f)); up() }
        assertEquals(listOf(Offset(50f, 0f) to false, Offset(0f, 20f) to false), moves)

        moves.clear()
        mode = MouseControlMode.CLICK
        pad().performTouchInput { down(Offset(10f, 10f)); moveBy(Offset(50f, 0f)); up() }
        // In CLICK mode positions are absolute: the down at (10,10) is reported, then 10+50 gives
        // (60,10). A down and up with movement still produces no tap.
        assertEquals(listOf(Offset(10f, 10f) to true, Offset(60f, 10f) to true), moves)
        assertTrue(calls.isEmpty())
    }

    @Test
    fun twoFingersScrollInStepsCarryingTheRemainder() = touchpad {
        // One scroll step equals scrollGestureDistance of 10.dp, converted to pixels at the test
        // density.
        val step = with(density) { 10.dp.toPx() }
        pad().performTouchInput {
            down(0, Offset(20f, 20f))
            down(1, Offset(80f, 20f))
            // Both fingers moving 2.5 steps together produce 2 whole steps, reported as (0,2), and
            // the 0.5 left over is kept.
            updatePointerBy(0, Offset(0f, 2.5f * step)); updatePointerBy(1, Offset(0f, 2.5f * step)); move()
            // Another 0.5 step adds to the kept 0.5, making one whole step, reported as (0,1). The
            // reported values are step counts, not pixels.
            updatePointerBy(0, Offset(0f, 0.5f * step)); updatePointerBy(1, Offset(0f, 0.5f * step)); move()
            up(0); up(1)
        }
        assertEquals(listOf(Offset(0f, 2f), Offset(0f, 1f)), scrolls)
        // A two-finger scroll produces no tap, long press or pointer move.
        assertTrue(calls.isEmpty() && moves.isEmpty())
    }

    @Test
    fun cancelledGestureReleasesItsPointers() = touchpad {
        pad().performTouchInput { down(0, Offset(20f, 20f)); down(1, Offset(80f, 20f)) }
        // Each of the two fingers is occupied on its down, and neither is released while they stay
        // down.
        assertEquals(2, occupied.size)
        assertTrue(released.isEmpty())
        // Removing the layer with both fingers down must release them. The comparison uses sets
        // because the release order is not fixed.
        shown = false
        waitForIdle()
        assertEquals(occupied.toSet(), released.toSet())
        assertTrue(calls.isEmpty())
    }

    /**
     * Reports window focus, counts capture requests instead of performing them, and keeps the
     * listener it is given, so the test can feed events straight to that listener and see it
     * cleared.
     */
    private class CaptureView(context: Context) : View(context) {
        var captureRequests = 0
        var listener: OnCapturedPointerListener? = null
        override fun hasWindowFocus() = true
        override fun requestPointerCapture() { captureRequests++ }
        override fun setOnCapturedPointerListener(l: OnCapturedPointerListener?) { listener = l }
    }

    @Test
    fun mouseCaptureMovesThePointerAndLetsGoOnLeaving() = runComposeUiTest {
        val view = CaptureView(RuntimeEnvironment.getApplication())
        setContent { if (shown) SimpleMouseCapture(view) { moves += it to false } }
        // Composing SimpleMouseCapture requests capture exactly once.
        assertEquals(1, view.captureRequests)
        // A move event at x 3, y 4 passed to the stored listener must reach the callback as the
        // offset (3,4).
        view.listener!!.onCapturedPointer(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 3f, 4f, 0))
        assertEquals(listOf(Offset(3f, 4f) to false), moves)
        shown = false
        waitForIdle()
        // Leaving composition must set the view's listener back to null.
        assertNull(view.listener)
    }
}
