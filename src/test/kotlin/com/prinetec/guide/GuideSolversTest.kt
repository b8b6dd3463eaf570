/*
 * Checks the card placement solver and the tip corner solver against fixed numbers in a 1000 by
 * 800 container. Cards use a 10 px gap to the anchor and 16 px padding to the edges. The solve
 * helper fixes everything except the anchor, placement, direction and sizes, so each assertion
 * traces one case that can be worked by hand.
 */
package com.prinetec.guide

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.util.packInts
import org.junit.Assert.assertEquals
import org.junit.Test

class GuideSolversTest {
    /**
     * Width 1000 and height 800 packed into one Long, which is the form solvePlacement takes for
     * the container size.
     */
    private val container = packInts(1000, 800)
    private val card = IntSize(200, 100)

    private fun solve(
        anchor: Rect?,
        placement: GuidePlacement = GuidePlacement.Bottom,
        direction: LayoutDirection = LayoutDirection.Ltr,
        size: IntSize = card,
        containerSize: Long = container,
    ) = solvePlacement(placement, listOfNotNull(anchor), size, containerSize, direction, gapPx = 10f, paddingPx = 16f)

    @Test
    fun cardIsClampedIntoThePaddingAndCentredWithoutAnchors() {
        // Below the anchor, y is 40 + 10 = 50. Centring the 200 px card on x = 10 gives -90, which
        // is clamped up to the padding, 16.
        assertEquals(IntOffset(16, 50), solve(Rect(0f, 0f, 20f, 40f)).offset)
        // Fits on neither side: the roomier one, kept inside the padding.
        val tall = solve(Rect(400f, 100f, 500f, 140f), size = IntSize(200, 250), containerSize = packInts(1000, 300))
        assertEquals(GuideSide.Bottom, tall.side)
        // There is 300 - 140 = 160 px below the anchor against 100 above, so Bottom wins. y is
        // then capped at 300 - 16 - 250 = 34.
        assertEquals(34, tall.offset.y)
        val intro = solve(null)
        assertEquals(GuideSide.Center, intro.side)
        // (1000 - 200) / 2 = 400 and (800 - 100) / 2 = 350.
        assertEquals(IntOffset(400, 350), intro.offset)
    }

    @Test
    fun startAndEndAreMirroredRightToLeft() {
        val anchor = Rect(400f, 300f, 500f, 340f)
        val ltr = solve(anchor, GuidePlacement.Start)
        assertEquals(GuideSide.Start, ltr.side)
        // x = 400 - 10 - 200 = 190, beside the anchor's left edge. y centres on the anchor: 320 -
        // 50 = 270.
        assertEquals(IntOffset(190, 270), ltr.offset)
        val rtl = solve(anchor, GuidePlacement.Start, LayoutDirection.Rtl)
        assertEquals(GuideSide.Start, rtl.side)
        // Mirrored, the card goes to the right of the anchor: 500 + 10 = 510.
        assertEquals(IntOffset(510, 270), rtl.offset)
        // Right to left, the end is the left; at the left edge the card flips to the start (right).
        val edge = solve(Rect(0f, 300f, 80f, 380f), GuidePlacement.End, LayoutDirection.Rtl)
        assertEquals(GuideSide.Start, edge.side)
        // 80 + 10 puts the card right of the anchor, because the left side would need x = -210.
        assertEquals(90, edge.offset.x)
    }

    @Test
    fun tipAvoidsObstaclesInsideThePadding() {
        val tip = IntSize(100, 40)
        fun tipAt(vararg obstacles: Rect) = solveNextTip(tip, container, paddingPx = 16f, marginPx = 8f, obstacles = obstacles.toList())
        // With nothing in the way, the tip sits in the bottom-right corner: 1000 - 16 - 100 = 884
        // and 800 - 16 - 40 = 744.
        assertEquals(IntOffset(884, 744), tipAt())
        assertEquals(IntOffset(16, 744), tipAt(Rect(800f, 700f, 1000f, 800f)))
        // A full-width band along the bottom blocks both bottom corners, and the top-right corner
        // is chosen.
        assertEquals(IntOffset(884, 16), tipAt(Rect(0f, 600f, 1000f, 800f)))
        // Nothing is clear: the spot overlapping least.
        assertEquals(IntOffset(884, 16), tipAt(Rect(0f, 0f, 900f, 800f), Rect(900f, 100f, 1000f, 800f)))
    }
}
