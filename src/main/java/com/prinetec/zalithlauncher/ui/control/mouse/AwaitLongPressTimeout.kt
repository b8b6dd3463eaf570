/*
 * Waits out a long-press delay for one pointer, then runs the long-press callback. It skips the
 * callback if another pointer has become active or this pointer is dragging.
 */
package com.prinetec.zalithlauncher.ui.control.mouse

import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerId
import kotlin.jvm.internal.Ref
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay

internal suspend fun awaitLongPressTimeout(
    pointerEventScope: AwaitPointerEventScope,
    activePointer: Ref.ObjectRef<PointerId?>,
    pointerId: Long,
    dragStates: Map<PointerId, DragState>,
    currentLongPressTimeoutMillis: State<Long>,
    currentOnLongPress: State<() -> Unit>
) {
    // Fall back to the system long-press timeout when no positive timeout is configured
    val delayMillis = currentLongPressTimeoutMillis.value.takeIf { it > 0L } 
        ?: pointerEventScope.viewConfiguration.longPressTimeoutMillis
    // The delay can be cancelled, so cancelling this coroutine drops the long press before any
    // check below.
    delay(delayMillis.toDuration(DurationUnit.MILLISECONDS))
    if (activePointer.element != PointerId(pointerId)) return
    if (dragStates[PointerId(pointerId)]?.isDragging == true) return
    // With no drag state for the pointer, the flag is not set but the callback still runs.
    dragStates[PointerId(pointerId)]?.longPressTriggered = true
    currentOnLongPress.value.invoke()
}
