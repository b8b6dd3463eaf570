/*
 * Connects the touchpad gesture loop and mouse pointer capture to Compose. `TouchpadLayer` wraps
 * every parameter in `rememberUpdatedState` and hands the holders to `touchpadTouchLoop` from a
 * single `pointerInput` block. That block keeps running across recompositions and reads the latest
 * values through the holders. `SimpleMouseCapture` registers a window-focus listener and a
 * captured-pointer listener on a View once. It requests capture immediately if the window is
 * focused, and again each time focus returns.
 */
package com.prinetec.zalithlauncher.ui.control.mouse

import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.setting.enums.MouseControlMode

/**
 * A layer that turns touches into mouse input through [touchpadTouchLoop]. [onPointerMove] gets
 * a movement (false) or, in [MouseControlMode.CLICK], the point to move to (true); a
 * [longPressTimeoutMillis] of 0 uses the system's long-press timeout.
 */
@Composable
fun TouchpadLayer(
    modifier: Modifier = Modifier,
    controlMode: MouseControlMode = MouseControlMode.SLIDE,
    longPressTimeoutMillis: Long = 0L,
    scrollGestureDistance: Dp = 24.dp,
    isMoveOnlyPointer: (PointerId) -> Boolean = { false },
    onOccupiedPointer: (PointerId) -> Unit = {},
    onReleasePointer: (PointerId) -> Unit = {},
    onTap: (Offset) -> Unit = {},
    onLongPress: () -> Unit = {},
    onLongPressEnd: () -> Unit = {},
    onPointerMove: (Offset, Boolean) -> Unit = { _, _ -> },
    onScrollGesture: (Offset) -> Unit = {}
) {
    // Converted with the current density, so the loop works in pixels. For example, 24.dp at
    // density 2.0 becomes 48 px.
    val scrollDistancePx = with(LocalDensity.current) { scrollGestureDistance.toPx() }
    val currentIsMoveOnly = rememberUpdatedState(isMoveOnlyPointer)
    val currentOnOccupied = rememberUpdatedState(onOccupiedPointer)
    val currentOnRelease = rememberUpdatedState(onReleasePointer)
    // The touch callback is a fixed no-op, and mouse clicks and scrolling are fixed to true below.
    // These three holders therefore never change value.
    val currentOnTouch = rememberUpdatedState<() -> Unit> {}
    val currentControlMode = rememberUpdatedState(controlMode)
    val currentEnableMouseClick = rememberUpdatedState(true)
    val currentLongPressTimeout = rememberUpdatedState(longPressTimeoutMillis)
    val currentOnLongPress = rememberUpdatedState(onLongPress)
    val currentOnPointerMove = rememberUpdatedState(onPointerMove)
    val currentEnableScroll = rememberUpdatedState(true)
    val currentScrollDistance = rememberUpdatedState(scrollDistancePx)
    val currentOnScroll = rememberUpdatedState(onScrollGesture)
    val currentOnLongPressEnd = rememberUpdatedState(onLongPressEnd)
    val currentOnTap = rememberUpdatedState(onTap)
    // `pointerInput(Unit)` does not restart when parameters change. That is why every value goes
    // through the State holders above: a lambda captured directly would keep the callbacks from
    // the first composition.
    Box(
        modifier = modifier.pointerInput(Unit) {
            // The three pointer callbacks are passed as lambdas that read `.value` on every call,
            // and the rest are passed as State objects. Both forms see updates made after this
            // block started.
            touchpadTouchLoop(
                isMoveOnlyPointer = { currentIsMoveOnly.value(it) },
                onOccupiedPointer = { currentOnOccupied.value(it) },
                currentOnTouch = currentOnTouch,
                currentControlMode = currentControlMode,
                currentEnableMouseClick = currentEnableMouseClick,
                currentLongPressTimeoutMillis = currentLongPressTimeout,
                currentOnLongPress = currentOnLongPress,
                currentOnPointerMove = currentOnPointerMove,
                currentEnableScrollGesture = currentEnableScroll,
                currentScrollGestureDistancePx = currentScrollDistance,
                currentOnScrollGesture = currentOnScroll,
                onReleasePointer = { currentOnRelease.value(it) },
                currentOnLongPressEnd = currentOnLongPressEnd,
                currentOnTap = currentOnTap
            )
        }
    )
}

/**
 * Captures the mouse for [view] whenever its window has focus, and hands each captured movement
 * to [onCapturedMove]. Leaving the composition removes both listeners from the view.
 */
@Composable
fun SimpleMouseCapture(view: View, onCapturedMove: (Offset) -> Unit) {
    // The effect runs once, keyed on Unit. Its listeners are attached to the view present at that
    // moment, while the focus listener requests capture on whichever view `viewState` currently
    // holds.
    val viewState = rememberUpdatedState(view)
    val currentOnMove = rememberUpdatedState(onCapturedMove)
    DisposableEffect(Unit) {
        // Android releases pointer capture when the window loses focus, so capture is requested
        // again each time focus comes back.
        val focusListener = ViewTreeObserver.OnWindowFocusChangeListener { hasFocus ->
            if (hasFocus) viewState.value.requestPointerCapture()
        }
        val captured = viewState.value
        captured.viewTreeObserver.addOnWindowFocusChangeListener(focusListener)
        captured.setOnCapturedPointerListener { _, event ->
            // A captured mouse reports its movement, not a position
            if (event.actionMasked == MotionEvent.ACTION_MOVE) currentOnMove.value(Offset(event.x, event.y))
            // Returning true marks every captured event as handled, including non-move actions,
            // which are dropped.
            true
        }
        // If the window already has focus when the effect starts, no focus-change callback would
        // fire, so capture is requested here directly.
        if (captured.hasWindowFocus()) captured.requestPointerCapture()
        // As the last expression, this call's result is what the DisposableEffect block returns.
        // It receives the same `focusListener` instance that was added, since a listener is
        // removed by instance.
        SimpleMouseCaptureDisposableEffect(focusListener, viewState)
    }
}
