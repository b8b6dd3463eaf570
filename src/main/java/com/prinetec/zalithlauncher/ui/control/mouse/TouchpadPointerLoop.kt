package com.prinetec.zalithlauncher.ui.control.mouse

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.changedToDownIgnoreConsumed
import androidx.compose.ui.input.pointer.changedToUpIgnoreConsumed
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.input.pointer.positionChangedIgnoreConsumed
import com.prinetec.zalithlauncher.setting.enums.MouseControlMode
import kotlin.jvm.internal.Ref
import kotlin.math.truncate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Bookkeeping of one pointer: where it went down, whether it has left the touch slop (a drag),
 * and whether its long press has fired.
 */
internal class DragState(val downPosition: Offset) {
    var isDragging: Boolean = false
    var longPressTriggered: Boolean = false
}

/**
 * The virtual touchpad. The first finger down is the active pointer: it moves the mouse (by its
 * movement in [MouseControlMode.SLIDE], to where it is in [MouseControlMode.CLICK]), clicks with a
 * tap and holds the button with a long press. A second finger turns the touch into a two-finger
 * scroll: the average movement of both is reported in whole steps of the scroll-gesture distance,
 * and what is left below a step is carried to the next movement. Runs until its coroutine is
 * cancelled; a cancelled gesture, or the end of the loop, lets go of every pointer it holds.
 */
internal suspend fun AwaitPointerEventScope.touchpadPointerLoop(
    isMoveOnlyPointer: (PointerId) -> Boolean,
    onOccupiedPointer: (PointerId) -> Unit,
    getCurrentOnTouch: State<() -> Unit>,
    getCurrentControlMode: State<MouseControlMode>,
    getCurrentEnableMouseClick: State<Boolean>,
    getCurrentLongPressTimeoutMillis: State<Long>,
    getCurrentOnLongPress: State<() -> Unit>,
    getCurrentOnPointerMove: State<(Offset, Boolean) -> Unit>,
    getCurrentEnableScrollGesture: State<Boolean>,
    getCurrentScrollGestureDistancePx: State<Float>,
    getCurrentOnScrollGesture: State<(Offset) -> Unit>,
    onReleasePointer: (PointerId) -> Unit,
    getCurrentOnLongPressEnd: State<() -> Unit>,
    onTap: State<(Offset) -> Unit>,
    activePointer: Ref.ObjectRef<PointerId?>,
    longPressJobs: MutableMap<PointerId, Job>,
    coroutineScope: CoroutineScope,
    dragStates: MutableMap<PointerId, DragState>,
    moveOnlyPointers: MutableSet<PointerId>,
    occupiedPointers: MutableSet<PointerId>,
    scrollGestureActive: Ref.BooleanRef,
    scrollGesturePointers: MutableSet<PointerId>,
    scrollGestureRemainder: Ref.LongRef,
    pointerDownTimeMillis: Ref.LongRef
) {
    val reset = {
        resetTouchState(
            activePointer, dragStates, longPressJobs, occupiedPointers, moveOnlyPointers,
            scrollGesturePointers, scrollGestureActive, scrollGestureRemainder, onReleasePointer
        )
    }
    try {
        while (true) {
            val event = awaitPointerEvent()
            // A cancelled gesture arrives as its pointers lifting with the change already consumed
            if (event.changes.any { it.changedToUpIgnoreConsumed() && it.isConsumed }) {
                reset()
                continue
            }
            val absolute = getCurrentControlMode.value == MouseControlMode.CLICK
            var scrollDelta = Offset.Zero
            for (change in event.changes) {
                val id = change.id
                when {
                    change.changedToDownIgnoreConsumed() -> {
                        occupiedPointers += id
                        onOccupiedPointer(id)
                        dragStates[id] = DragState(change.position)
                        val moveOnly = isMoveOnlyPointer(id)
                        if (moveOnly) moveOnlyPointers += id
                        getCurrentOnTouch.value()
                        val active = activePointer.element
                        if (active == null) {
                            activePointer.element = id
                            pointerDownTimeMillis.element = change.uptimeMillis
                            if (absolute) getCurrentOnPointerMove.value(change.position, true)
                            if (!moveOnly && getCurrentEnableMouseClick.value) {
                                longPressJobs[id] = coroutineScope.launch {
                                    awaitLongPressTimeout(
                                        this@touchpadPointerLoop, activePointer, id.value, dragStates,
                                        getCurrentLongPressTimeoutMillis, getCurrentOnLongPress
                                    )
                                }
                            }
                        } else if (getCurrentEnableScrollGesture.value && scrollGesturePointers.isEmpty() &&
                            dragStates[active]?.longPressTriggered != true
                        ) {
                            // The first finger gives up its click to the scroll
                            longPressJobs.remove(active)?.cancel()
                            scrollGesturePointers += active
                            scrollGesturePointers += id
                            scrollGestureActive.element = true
                            scrollGestureRemainder.element = Offset.Zero.packedValue
                        }
                    }

                    change.changedToUpIgnoreConsumed() -> {
                        val state = dragStates.remove(id)
                        longPressJobs.remove(id)?.cancel()
                        if (id == activePointer.element) {
                            activePointer.element = null
                            val timeout = getCurrentLongPressTimeoutMillis.value.takeIf { it > 0L }
                                ?: viewConfiguration.longPressTimeoutMillis
                            if (state?.longPressTriggered == true) {
                                getCurrentOnLongPressEnd.value()
                            } else if (state?.isDragging == false && id !in scrollGesturePointers &&
                                id !in moveOnlyPointers && getCurrentEnableMouseClick.value &&
                                change.uptimeMillis - pointerDownTimeMillis.element < timeout
                            ) {
                                onTap.value(change.position)
                            }
                        }
                        // Lifting either finger ends the scroll; the one left down stays out of it
                        if (scrollGesturePointers.remove(id)) {
                            scrollGestureActive.element = false
                            scrollGestureRemainder.element = Offset.Zero.packedValue
                        }
                        moveOnlyPointers.remove(id)
                        if (occupiedPointers.remove(id)) onReleasePointer(id)
                    }

                    change.pressed && change.positionChangedIgnoreConsumed() -> {
                        val state = dragStates[id] ?: continue
                        // Under the touch slop the pointer stays still; the distance already
                        // covered is moved at once when the drag starts
                        val delta = when {
                            state.isDragging -> change.positionChange()
                            (change.position - state.downPosition).getDistance() > viewConfiguration.touchSlop -> {
                                state.isDragging = true
                                change.position - state.downPosition
                            }
                            else -> Offset.Zero
                        }
                        when {
                            id in scrollGesturePointers -> {
                                if (scrollGestureActive.element) scrollDelta += change.positionChange() / 2f
                            }
                            id != activePointer.element -> Unit
                            absolute -> getCurrentOnPointerMove.value(change.position, true)
                            delta != Offset.Zero -> getCurrentOnPointerMove.value(delta, false)
                        }
                    }
                }
                change.consume()
            }
            if (scrollDelta != Offset.Zero) {
                val distance = getCurrentScrollGestureDistancePx.value
                val total = Offset(scrollGestureRemainder.element) + scrollDelta
                val steps = Offset(truncate(total.x / distance), truncate(total.y / distance))
                scrollGestureRemainder.element = (total - steps * distance).packedValue
                if (steps != Offset.Zero) getCurrentOnScrollGesture.value(steps)
            }
        }
    } finally {
        reset()
    }
}
