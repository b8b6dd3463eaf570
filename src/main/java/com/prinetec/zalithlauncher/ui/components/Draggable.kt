/*
 * Draws a draggable floating ball inside a full-size box and keeps its position in the caller's
 * state, which is read through position and written only through onPositionChanged. The box's size
 * callback pulls a stored position back into range when the parent resizes. The ball's size
 * callback centres an unset ball at the top once. The offset modifier clamps the ball at layout
 * time. The pointer handler moves the ball by drag deltas once the touch slop is passed, then ends
 * the gesture with either onSavePos or onClick.
 */
package com.prinetec.zalithlauncher.ui.components

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.roundToInt

/**
 * 悬浮球：初次出现在顶端中央，可拖动；
 * 在无子控件消费事件时，点击调用 onClick，拖动后可调用 onSavePos 持久化位置。
 */
@Composable
fun FloatingBall(
    position: Offset,
    onPositionChanged: (Offset) -> Unit,
    modifier: Modifier = Modifier,
    onSavePos: () -> Unit = {},
    onClick: () -> Unit = {},
    alpha: Float = 1f,
    color: Color = Color.Black.copy(alpha = 0.25f),
    contentColor: Color = Color.White.copy(alpha = 0.95f),
    shape: Shape = MaterialTheme.shapes.medium,
    content: @Composable () -> Unit
) {
    // Measured ball size, zero until the ball's first size callback; every bound below subtracts
    // it from the parent size.
    val ballSize = remember { mutableStateOf(IntSize.Zero) }

    // Updated-state holders let the pointerInput(Unit) block and the size callbacks read the
    // newest arguments without restarting the gesture coroutine.
    val currentPosition = rememberUpdatedState(position)
    val currentOnClick = rememberUpdatedState(onClick)
    val currentOnSavePos = rememberUpdatedState(onSavePos)

    // Saveable, so after recreation it is already true and a restored ball is not re-centred.
    var isInitialized by rememberSaveable { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        isInitialized = true
    }

    // In right-to-left layouts the horizontal drag delta is negated before it is added to x.
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl

    BoxWithConstraints(modifier = Modifier
        .alpha(alpha)
        .fillMaxSize()
        .onSizeChanged { parentSize ->
            if (currentPosition.value != Offset.Zero) {
                // With a 1000 px wide parent and a 100 px ball, maxX is 900, so a stored x of 950
                // is reported as 900; coerceAtLeast keeps the range valid when the ball is larger
                // than the parent.
                val maxX = (parentSize.width - ballSize.value.width).toFloat().coerceAtLeast(0f)
                val maxY = (parentSize.height - ballSize.value.height).toFloat().coerceAtLeast(0f)
                val newX = currentPosition.value.x.coerceIn(0f, maxX)
                val newY = currentPosition.value.y.coerceIn(0f, maxY)

                if (newX != currentPosition.value.x || newY != currentPosition.value.y) {
                    onPositionChanged(Offset(newX, newY))
                }
            }
        }
    ) {
        // Kept as updated state so the long-lived pointer block sees new constraints after a
        // resize.
        val parentWidth by rememberUpdatedState(constraints.maxWidth)
        val parentHeight by rememberUpdatedState(constraints.maxHeight)

        val ballModifier = Modifier
            .onSizeChanged { size ->
                ballSize.value = size

                // Only an unset (zero) position is centred, for example a 1080 px parent and a 120
                // px ball give x 480 and y 0.
                if (!isInitialized && currentPosition.value == Offset.Zero) {
                    val initialXPx = (parentWidth - size.width) / 2f
                    val safeX = initialXPx.coerceIn(0f, (parentWidth - size.width).toFloat().coerceAtLeast(0f))
                    val safeY = 0f.coerceIn(0f, (parentHeight - size.height).toFloat().coerceAtLeast(0f))
                    onPositionChanged(Offset(safeX, safeY))
                }
            }
            .offset {
                // Clamping here only affects placement and never writes back, so an out-of-range
                // stored value still draws inside the parent.
                val maxX = (parentWidth - ballSize.value.width).coerceAtLeast(0)
                val maxY = (parentHeight - ballSize.value.height).coerceAtLeast(0)
                val currentX = currentPosition.value.x
                val currentY = currentPosition.value.y
                IntOffset(
                    currentX.roundToInt().coerceIn(0, maxX),
                    currentY.roundToInt().coerceIn(0, maxY)
                )
            }
            .pointerInput(Unit) {
                awaitEachGesture {
                    // Passing false lets the ball see a down that a child has already consumed.
                    val down = awaitFirstDown(requireUnconsumed = false)

                    var isDragging = false
                    val downPosition = down.position

                    // 拖动前先夹紧一次当前位置
                    run {
                        val maxX = (parentWidth - ballSize.value.width).coerceAtLeast(0).toFloat()
                        val maxY = (parentHeight - ballSize.value.height).coerceAtLeast(0).toFloat()
                        val curX = currentPosition.value.x
                        val curY = currentPosition.value.y
                        val clampedX = curX.coerceIn(0f, maxX)
                        val clampedY = curY.coerceIn(0f, maxY)
                        if (clampedX != curX || clampedY != curY) {
                            onPositionChanged(Offset(clampedX, clampedY))
                        }
                    }

                    // drag returns false when another detector consumes the movement, and that
                    // case is treated like a consumed release below.
                    val completed = drag(down.id) { change ->
                        val dragAmount = change.positionChange()
                        val moveDistance = (change.position - downPosition).getDistance()
                        // The slop is measured from the down point, not summed, and once passed
                        // the gesture stays a drag even if the finger returns.
                        if (!isDragging && moveDistance > viewConfiguration.touchSlop) {
                            isDragging = true
                        }

                        if (isDragging) {
                            // Deltas are added to the latest position rather than to the down
                            // position, so each event moves the ball by its own step.
                            val effectiveDx = if (isRtl) -dragAmount.x else dragAmount.x
                            val currentX = currentPosition.value.x
                            val currentY = currentPosition.value.y

                            val newX = currentX + effectiveDx
                            val newY = currentY + dragAmount.y

                            // For example, x 890 plus a delta of 20 gives 910, which clamps to 900
                            // when maxX is 900.
                            val maxX = (parentWidth - ballSize.value.width).toFloat().coerceAtLeast(0f)
                            val maxY = (parentHeight - ballSize.value.height).toFloat().coerceAtLeast(0f)
                            val clampedX = newX.coerceIn(0f, maxX)
                            val clampedY = newY.coerceIn(0f, maxY)

                            onPositionChanged(Offset(clampedX, clampedY))
                        }

                        // 消费本次移动事件
                        change.consume()
                    }

                    // 等待到手势结束；若子级已消费 up，则不做点击/拖动结束处理
                    val upConsumed = if (!completed) {
                        true
                    } else {
                        // If the next Final-pass event does not contain the tracked pointer, the
                        // release counts as consumed and neither callback runs.
                        val finalPass = awaitPointerEvent(PointerEventPass.Final)
                        val trackedChange = finalPass.changes.firstOrNull { it.id == down.id }
                        trackedChange?.isConsumed ?: true
                    }

                    // Exactly one callback fires per unconsumed gesture, onSavePos after a drag
                    // and onClick otherwise.
                    if (!upConsumed) {
                        if (isDragging) {
                            currentOnSavePos.value()
                        } else {
                            currentOnClick.value()
                        }
                    }
                }
            }
            .then(modifier)

        // The caller's modifier is chained after the ball's own offset and pointer handling, so it
        // cannot change how they behave.
        Surface(
            modifier = ballModifier,
            shape = shape,
            color = color,
            contentColor = contentColor
        ) {
            content()
        }
    }
}
