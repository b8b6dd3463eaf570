/*
 * Measures the single next-tip child with loose constraints. While a tip is displayed, it asks
 * solveNextTip for an offset that keeps clear of the anchors and the content rectangle. The solved
 * offset is published to targetState. Placement uses animatedOffset when available, otherwise the
 * solved offset or zero.
 */
package com.prinetec.guide

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

/** 下一步提示槽测量策略，负责计算提示气泡的位置 */
internal class NextTipSlotMeasurePolicy(
    private val targetState: MutableState<IntOffset?>,
    private val animatedOffset: State<IntOffset>?,
    private val displayedTip: MutableState<NextTip?>,
    private val containerSize: Long,
    private val paddingPx: Float,
    private val marginPx: Float,
    private val anchors: List<Rect>,
    private val contentRect: Rect?,
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        // Only the first measurable is measured and placed; any further children are ignored.
        val placeable =
            measurables.firstOrNull()?.measure(
                Constraints(
                    minWidth = 0,
                    maxWidth = constraints.maxWidth,
                    minHeight = 0,
                    maxHeight = constraints.maxHeight,
                ),
            )
        // With no child the size falls back to 0x0, which is still handed to solveNextTip.
        val tipSize =
            IntSize(
                width = placeable?.width ?: 0,
                height = placeable?.height ?: 0,
            )
        // When no tip is displayed, no offset is solved and targetState keeps its previous value.
        val targetOffset =
            displayedTip.value?.let {
                solveNextTip(
                    tipSize = tipSize,
                    containerSize = containerSize,
                    paddingPx = paddingPx,
                    marginPx = marginPx,
                    obstacles = anchors + listOfNotNull(contentRect),
                )
            }
        // The state is written only when it changes, avoiding a redundant write on every measure
        // pass.
        targetOffset?.let { offset ->
            if (targetState.value != offset) targetState.value = offset
        }
        // The animated value takes priority, then the solved offset, and otherwise the child sits
        // at the origin.
        val placementOffset = animatedOffset?.value ?: targetOffset ?: IntOffset.Zero
        return layout(constraints.maxWidth, constraints.maxHeight) {
            placeable?.place(placementOffset.x, placementOffset.y)
        }
    }
}
