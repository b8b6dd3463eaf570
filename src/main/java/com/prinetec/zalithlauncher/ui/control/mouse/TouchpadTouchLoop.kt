/*
 * Runs touchpad-style touch handling. touchpadTouchLoop creates the mutable gesture state once
 * inside a coroutine scope and hands it to touchpadPointerLoop, along with the caller's
 * State-wrapped settings and callbacks, inside one pointer-event scope. resetTouchState takes the
 * same collections and holders and returns them to their starting values. It cancels pending
 * long-press jobs and passes every occupied pointer to onReleasePointer.
 */
package com.prinetec.zalithlauncher.ui.control.mouse

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerInputScope
import com.prinetec.zalithlauncher.setting.enums.MouseControlMode
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope

/**
 * Settings and callbacks come in as State, so reads made after the loop starts see their latest
 * values without restarting it.
 */
internal suspend fun PointerInputScope.touchpadTouchLoop(
    isMoveOnlyPointer: (PointerId) -> Boolean,
    onOccupiedPointer: (pointerId: PointerId) -> Unit,
    currentOnTouch: State<() -> Unit>,
    currentControlMode: State<MouseControlMode>,
    currentEnableMouseClick: State<Boolean>,
    currentLongPressTimeoutMillis: State<Long>,
    currentOnLongPress: State<() -> Unit>,
    currentOnPointerMove: State<(Offset, Boolean) -> Unit>,
    currentEnableScrollGesture: State<Boolean>,
    currentScrollGestureDistancePx: State<Float>,
    currentOnScrollGesture: State<(Offset) -> Unit>,
    onReleasePointer: (PointerId) -> Unit,
    currentOnLongPressEnd: State<() -> Unit>,
    currentOnTap: State<(Offset) -> Unit>
) {
    // coroutineScope supplies the scope passed on as coroutineScope for launching child jobs. This
    // function does not return until those children finish.
    coroutineScope {
        val occupiedPointers = mutableSetOf<PointerId>()
        // The Ref holders let the pointer loop and resetTouchState change shared scalars that this
        // scope also sees.
        val activePointer = Ref.ObjectRef<PointerId?>()
        val longPressJobs = mutableMapOf<PointerId, Job>()
        val dragStates = mutableMapOf<PointerId, DragState>()
        val moveOnlyPointers = mutableSetOf<PointerId>()
        val scrollGesturePointers = mutableSetOf<PointerId>()
        val scrollGestureActive = Ref.BooleanRef().apply { element = false }
        // The remainder is an Offset stored as its packed Long so it fits a LongRef. It starts as
        // the packed value of Offset.Zero.
        val scrollGestureRemainder = Ref.LongRef().apply { element = Offset.Zero.packedValue }
        val activePointerDownTime = Ref.LongRef()
        // Every collection here is created once per call and lives across all events in the loop,
        // so entries stay until they are removed.
        awaitPointerEventScope {
            touchpadPointerLoop(
                isMoveOnlyPointer = isMoveOnlyPointer,
                onOccupiedPointer = onOccupiedPointer,
                getCurrentOnTouch = currentOnTouch,
                getCurrentControlMode = currentControlMode,
                getCurrentEnableMouseClick = currentEnableMouseClick,
                getCurrentLongPressTimeoutMillis = currentLongPressTimeoutMillis,
                getCurrentOnLongPress = currentOnLongPress,
                getCurrentOnPointerMove = currentOnPointerMove,
                getCurrentEnableScrollGesture = currentEnableScrollGesture,
                getCurrentScrollGestureDistancePx = currentScrollGestureDistancePx,
                getCurrentOnScrollGesture = currentOnScrollGesture,
                onReleasePointer = onReleasePointer,
                getCurrentOnLongPressEnd = currentOnLongPressEnd,
                onTap = currentOnTap,
                activePointer = activePointer,
                longPressJobs = longPressJobs,
                coroutineScope = this@coroutineScope,
                dragStates = dragStates,
                moveOnlyPointers = moveOnlyPointers,
                occupiedPointers = occupiedPointers,
                scrollGestureActive = scrollGestureActive,
                scrollGesturePointers = scrollGesturePointers,
                scrollGestureRemainder = scrollGestureRemainder,
                pointerDownTimeMillis = activePointerDownTime
            )
        }
    }
}

/**
 * activePointerDownTime is not a parameter, so a reset leaves the down-time holder at its last
 * value.
 */
internal fun resetTouchState(
    activePointer: Ref.ObjectRef<PointerId?>,
    dragStates: MutableMap<PointerId, DragState>,
    longPressJobs: MutableMap<PointerId, Job>,
    occupiedPointers: MutableSet<PointerId>,
    moveOnlyPointers: MutableSet<PointerId>,
    scrollGesturePointers: MutableSet<PointerId>,
    scrollGestureActive: Ref.BooleanRef,
    scrollGestureRemainder: Ref.LongRef,
    onReleasePointer: (PointerId) -> Unit
) {
    activePointer.element = null
    dragStates.clear()
    // Jobs are cancelled before the map is cleared. Otherwise a pending job would keep running
    // with no reference left to cancel it.
    longPressJobs.values.forEach { it.cancel() }
    longPressJobs.clear()
    // Each occupied pointer is reported through onReleasePointer before the set is emptied. An
    // empty set makes no calls.
    occupiedPointers.forEach(onReleasePointer)
    occupiedPointers.clear()
    moveOnlyPointers.clear()
    scrollGesturePointers.clear()
    scrollGestureActive.element = false
    // The remainder returns to zero, so a later scroll gesture does not carry over the previous
    // offset.
    scrollGestureRemainder.element = Offset.Zero.packedValue
}
