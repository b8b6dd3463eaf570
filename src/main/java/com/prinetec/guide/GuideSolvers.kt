package com.prinetec.guide

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.util.unpackInt1
import androidx.compose.ui.util.unpackInt2
import kotlin.math.roundToInt

/** Preferred side of the anchors for a step's card; Start and End follow the layout direction. */
public enum class GuidePlacement { Top, Bottom, Start, End }

/** Side of the anchors where the card ended up; [Center] when there is no anchor. */
public enum class GuideSide { Top, Bottom, Start, End, Center }

internal class GuidePlacementResult(val side: GuideSide, val offset: IntOffset)

/**
 * Puts a card of [cardSize] [gapPx] beside the union of [anchors], on the [placement] side when it
 * fits there, else on the opposite side when that fits, else on whichever of the two has more room;
 * then keeps it [paddingPx] inside the container (packed width and height, see `packInts`).
 * Without anchors the card is centred.
 */
internal fun solvePlacement(
    placement: GuidePlacement,
    anchors: List<Rect>,
    cardSize: IntSize,
    containerSize: Long,
    layoutDirection: LayoutDirection,
    gapPx: Float,
    paddingPx: Float,
): GuidePlacementResult {
    val width = unpackInt1(containerSize).toFloat()
    val height = unpackInt2(containerSize).toFloat()
    val cardW = cardSize.width.toFloat()
    val cardH = cardSize.height.toFloat()
    if (anchors.isEmpty()) {
        return GuidePlacementResult(
            GuideSide.Center,
            IntOffset(((width - cardW) / 2f).roundToInt(), ((height - cardH) / 2f).roundToInt()),
        )
    }
    val target = Rect(
        left = anchors.minOf { it.left },
        top = anchors.minOf { it.top },
        right = anchors.maxOf { it.right },
        bottom = anchors.maxOf { it.bottom },
    )
    val rtl = layoutDirection == LayoutDirection.Rtl
    // Physical sides: Start is the left in left-to-right layouts and the right in right-to-left ones.
    val preferred = when (placement) {
        GuidePlacement.Top -> PhysicalSide.Top
        GuidePlacement.Bottom -> PhysicalSide.Bottom
        GuidePlacement.Start -> if (rtl) PhysicalSide.Right else PhysicalSide.Left
        GuidePlacement.End -> if (rtl) PhysicalSide.Left else PhysicalSide.Right
    }
    fun room(side: PhysicalSide): Float = when (side) {
        PhysicalSide.Top -> target.top - gapPx - paddingPx - cardH
        PhysicalSide.Bottom -> height - paddingPx - target.bottom - gapPx - cardH
        PhysicalSide.Left -> target.left - gapPx - paddingPx - cardW
        PhysicalSide.Right -> width - paddingPx - target.right - gapPx - cardW
    }
    val opposite = preferred.opposite
    val side = when {
        room(preferred) >= 0f -> preferred
        room(opposite) >= 0f -> opposite
        room(opposite) > room(preferred) -> opposite
        else -> preferred
    }
    val x = when (side) {
        PhysicalSide.Left -> target.left - gapPx - cardW
        PhysicalSide.Right -> target.right + gapPx
        else -> target.center.x - cardW / 2f
    }
    val y = when (side) {
        PhysicalSide.Top -> target.top - gapPx - cardH
        PhysicalSide.Bottom -> target.bottom + gapPx
        else -> target.center.y - cardH / 2f
    }
    val offset = IntOffset(
        clampInto(x, cardW, width, paddingPx).roundToInt(),
        clampInto(y, cardH, height, paddingPx).roundToInt(),
    )
    val logical = when (side) {
        PhysicalSide.Top -> GuideSide.Top
        PhysicalSide.Bottom -> GuideSide.Bottom
        PhysicalSide.Left -> if (rtl) GuideSide.End else GuideSide.Start
        PhysicalSide.Right -> if (rtl) GuideSide.Start else GuideSide.End
    }
    return GuidePlacementResult(logical, offset)
}

/**
 * Puts a tip of [tipSize] [paddingPx] inside the container, at the first of the corners and edge
 * middles (bottom right first) where it keeps [marginPx] clear of every obstacle; when no spot is
 * clear, at the one that overlaps them least.
 */
internal fun solveNextTip(
    tipSize: IntSize,
    containerSize: Long,
    paddingPx: Float,
    marginPx: Float,
    obstacles: List<Rect>,
): IntOffset {
    val left = paddingPx
    val top = paddingPx
    val right = unpackInt1(containerSize) - paddingPx - tipSize.width
    val bottom = unpackInt2(containerSize) - paddingPx - tipSize.height
    val middleX = (left + right) / 2f
    val middleY = (top + bottom) / 2f
    val spots = listOf(
        IntOffset(right.roundToInt(), bottom.roundToInt()),
        IntOffset(left.roundToInt(), bottom.roundToInt()),
        IntOffset(right.roundToInt(), top.roundToInt()),
        IntOffset(left.roundToInt(), top.roundToInt()),
        IntOffset(middleX.roundToInt(), bottom.roundToInt()),
        IntOffset(middleX.roundToInt(), top.roundToInt()),
        IntOffset(right.roundToInt(), middleY.roundToInt()),
        IntOffset(left.roundToInt(), middleY.roundToInt()),
    )
    val blocked = obstacles.map { it.inflate(marginPx) }
    fun overlap(spot: IntOffset): Float {
        val tip = Rect(spot.x.toFloat(), spot.y.toFloat(), spot.x.toFloat() + tipSize.width, spot.y.toFloat() + tipSize.height)
        return blocked.sumOf { o ->
            if (!tip.overlaps(o)) 0.0 else tip.intersect(o).let { it.width * it.height }.toDouble()
        }.toFloat()
    }
    return spots.firstOrNull { overlap(it) == 0f } ?: spots.minBy { overlap(it) }
}

private enum class PhysicalSide {
    Top, Bottom, Left, Right;

    val opposite: PhysicalSide
        get() = when (this) {
            Top -> Bottom
            Bottom -> Top
            Left -> Right
            Right -> Left
        }
}

/** Keeps a span of [size] starting at [start] inside [0, [total]] less [padding] on each end. */
private fun clampInto(start: Float, size: Float, total: Float, padding: Float): Float {
    val max = total - padding - size
    return if (max < padding) padding else start.coerceIn(padding, max)
}
