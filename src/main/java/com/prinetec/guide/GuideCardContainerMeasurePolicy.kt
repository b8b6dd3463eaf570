/*
 * Measures the guide card's children, works out the card's position against the anchor rectangles
 * with solvePlacement, and places every child at one shared offset. The layout itself fills the
 * incoming maximum constraints. The chosen side and target offset are written into the shared
 * states, and onPlaced receives the card's rectangle. When animatedOffset is supplied, its current
 * value overrides the solved offset for the actual placement.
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
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.toOffset
import androidx.compose.ui.unit.toSize

/** 包裹卡片内容、根据当前布局方向计算卡片位置的测量策略 */
internal class GuideCardContainerMeasurePolicy(
    private val entry: GuideEntry,
    private val anchors: List<Rect>,
    private val placement: GuidePlacement,
    private val containerSize: Long,
    private val layoutDirection: LayoutDirection,
    private val gapPx: Float,
    private val paddingPx: Float,
    private val animatedOffset: State<IntOffset>?,
    private val sideState: MutableState<GuideSide>,
    private val targetState: MutableState<IntOffset?>,
    private val onPlaced: (Rect) -> Unit,
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        // Drops the minimum sizes so each child can take its natural size while still being
        // bounded by the parent's maximums.
        val looseConstraints =
            Constraints(
                minWidth = 0,
                maxWidth = constraints.maxWidth,
                minHeight = 0,
                maxHeight = constraints.maxHeight,
            )
        val placeables = measurables.map { it.measure(looseConstraints) }
        // Width and height are maximised separately; for example, children of 100x20 and 60x40
        // give a 100x40 card.
        val cardSize =
            IntSize(
                width = placeables.maxOf { it.width },
                height = placeables.maxOf { it.height },
            )
        val placementResult =
            if (!entry.isIntro && anchors.isEmpty()) {
                // A non-intro entry without anchors has nothing to place against, so no placement
                // is solved and neither the shared states nor onPlaced are touched.
                null
            } else {
                solvePlacement(
                    placement = placement,
                    anchors = anchors,
                    cardSize = cardSize,
                    containerSize = containerSize,
                    layoutDirection = layoutDirection,
                    gapPx = gapPx,
                    paddingPx = paddingPx,
                ).also { result ->
                    if (sideState.value != result.side) sideState.value = result.side
                    // Both states are written only when the value differs, so a pass with an
                    // unchanged result causes no state write.
                    if (targetState.value != result.offset) targetState.value = result.offset
                    onPlaced(
                        Rect(
                            offset = result.offset.toOffset(),
                            size = cardSize.toSize(),
                        ),
                    )
                }
            }
        // The animated value wins when present, then the freshly solved offset, then the
        // container's top-left corner.
        val placementOffset =
            animatedOffset?.value
                ?: placementResult?.offset
                ?: IntOffset.Zero

        // The layout spans the whole maximum size, so the offsets are measured from the
        // container's origin.
        return layout(constraints.maxWidth, constraints.maxHeight) {
            placeables.forEach { placeable ->
                placeable.place(placementOffset.x, placementOffset.y)
            }
        }
    }
}
