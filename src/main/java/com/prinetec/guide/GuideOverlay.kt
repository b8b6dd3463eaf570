/*
 * Draws one active guide step over the screen. The anchors under the step's key come from the
 * registry and are shifted from root coordinates into the overlay's own coordinates. A scrim is
 * drawn with rounded holes cut around those anchors. Two Layouts then place the step card and the
 * next tip. The card's measure policy gets sideState and cardTarget as mutable state. The card's
 * placed rect reaches the tip's measure policy through cardRect, and springs from
 * animatedOffsetOrNull follow both targets.
 */
package com.prinetec.guide

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VectorConverter
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.packInts

/**
 * Draws the step of [state]: dims the screen except its anchors, puts its card beside them and the
 * next tip where it covers neither, and brings a hidden anchor into view first. Touches never reach
 * the content below.
 */
@Composable
internal fun GuideOverlay(
    controller: GuideController,
    state: GuideState.Active,
    registry: GuideRegistry,
    alpha: Float,
    nextTip: @Composable (NextTip) -> Unit,
    animations: GuideAnimations,
) {
    val entry = state.entry
    val colors = LocalGuideColors.current
    val density = LocalDensity.current
    val layoutDirection = LocalLayoutDirection.current

    // Anchors are registered in root coordinates; the overlay works in its own.
    var origin by remember { mutableStateOf(Offset.Zero) }
    // Intro steps ignore any anchors registered under their key, so they always take the
    // anchorless path below.
    val registered = if (entry.isIntro) emptyList() else registry.anchorsOf(entry.key)
    val anchors = registered.map { it.bounds.translate(-origin) }
    // False when there are no anchors, even though all() is true on an empty list.
    val anchorsVisible = registered.isNotEmpty() && registered.all { it.visible }

    // Keyed on emptiness and visibility rather than on bounds. A changed key cancels the running
    // call, so keying on bounds would restart it every time an anchor moves.
    LaunchedEffect(entry, anchors.isEmpty(), anchorsVisible) {
        bringGuideAnchorIntoView(entry, anchors, anchorsVisible, registry)
    }

    val sideState = remember { mutableStateOf(GuideSide.Center) }
    val cardTarget = remember { mutableStateOf<IntOffset?>(null) }
    val tipTarget = remember { mutableStateOf<IntOffset?>(null) }
    val displayedTip = remember { mutableStateOf<NextTip?>(null) }
    var cardRect by remember { mutableStateOf<Rect?>(null) }
    // Null while animations are off or before a first target arrives; after that each follows its
    // target with the move spring.
    val cardOffset = animatedOffsetOrNull(cardTarget.value, animations)
    val tipOffset = animatedOffsetOrNull(tipTarget.value, animations)

    // No tip while an anchored step has nothing to point at; it stays disabled until the anchors show.
    val tip = if (!entry.isIntro && anchors.isEmpty()) {
        null
    } else {
        // Intro steps can always advance, while anchored steps can only once every anchor is
        // wholly visible. The last step shows finishLabel.
        NextTip(
            enabled = entry.isIntro || anchorsVisible,
            label = if (state.isLast) controller.finishLabel else controller.nextLabel,
            onClick = guideNextAction(controller),
        )
    }
    displayedTip.value = tip

    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .onGloballyPositioned { origin = it.positionInRoot() }
            .graphicsLayer { this.alpha = alpha }
            .pointerInput(Unit) {
                // awaitPointerEvent listens on the Main pass, which reaches children before this
                // box. The card and the tip button therefore see a press before every change is
                // marked consumed here.
                awaitPointerEventScope {
                    while (true) awaitPointerEvent().changes.forEach { it.consume() }
                }
            },
    ) {
        val containerSize = packInts(constraints.maxWidth, constraints.maxHeight)
        val gapPx = with(density) { 12.dp.toPx() }
        val paddingPx = with(density) { 16.dp.toPx() }

        // Offscreen compositing confines BlendMode.Clear to this layer, so the cleared holes show
        // the content below the overlay.
        Canvas(Modifier.fillMaxSize().graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }) {
            drawRect(colors.scrim)
            // Each hole is the anchor grown by 6dp on every side. At density 1, a 100×40 anchor at
            // (50, 80) gets a 112×52 hole at (44, 74).
            val hole = 6.dp.toPx()
            anchors.forEach { r ->
                drawRoundRect(
                    color = Color.Black,
                    topLeft = Offset(r.left - hole, r.top - hole),
                    size = r.inflate(hole).size,
                    cornerRadius = CornerRadius(12.dp.toPx()),
                    blendMode = BlendMode.Clear,
                )
            }
        }
        // cardRect reaches the tip layout as contentRect, so the tip's placement can see where the
        // card landed.
        Layout(
            content = { GuideCard(entry, sideState.value, layoutDirection, animations) },
            modifier = Modifier.fillMaxSize(),
            measurePolicy = GuideCardContainerMeasurePolicy(
                entry = entry,
                anchors = anchors,
                placement = entry.placement,
                containerSize = containerSize,
                layoutDirection = layoutDirection,
                gapPx = gapPx,
                paddingPx = paddingPx,
                animatedOffset = cardOffset,
                sideState = sideState,
                targetState = cardTarget,
                onPlaced = { if (cardRect != it) cardRect = it },
            ),
        )
        Layout(
            content = { tip?.let { nextTip(it) } },
            modifier = Modifier.fillMaxSize(),
            measurePolicy = NextTipSlotMeasurePolicy(
                targetState = tipTarget,
                animatedOffset = tipOffset,
                displayedTip = displayedTip,
                containerSize = containerSize,
                paddingPx = paddingPx,
                marginPx = gapPx,
                anchors = anchors,
                contentRect = cardRect,
            ),
        )
    }
}

/** The step's title and text; it grows in from the side that faces the anchors. */
@Composable
private fun GuideCard(
    entry: GuideEntry,
    side: GuideSide,
    layoutDirection: LayoutDirection,
    animations: GuideAnimations,
) {
    // A new Animatable for each step restarts the entrance. With animations off it starts at 1, so
    // the card shows at full size at once.
    val appear = remember(entry) { Animatable(if (animations.enabled) 0f else 1f) }
    LaunchedEffect(appear) { appear.animateTo(1f, animations.fadeSpring) }
    val rtl = layoutDirection == LayoutDirection.Rtl
    // The origin sits on the card's edge that faces the anchors. A card above them grows from its
    // bottom middle; a Start card in a left-to-right layout sits left of them and grows from its
    // right edge.
    val growFrom = when (side) {
        GuideSide.Top -> TransformOrigin(0.5f, 1f)
        GuideSide.Bottom -> TransformOrigin(0.5f, 0f)
        GuideSide.Start -> TransformOrigin(if (rtl) 0f else 1f, 0.5f)
        GuideSide.End -> TransformOrigin(if (rtl) 1f else 0f, 0.5f)
        GuideSide.Center -> TransformOrigin.Center
    }
    Surface(
        modifier = Modifier
            .widthIn(max = 320.dp)
            .graphicsLayer {
                val v = appear.value
                alpha = v
                // Scale runs from 0.9 to 1 along with the fade: at v = 0.5 the card is half opaque
                // and at 95% size.
                scaleX = 0.9f + 0.1f * v
                scaleY = 0.9f + 0.1f * v
                transformOrigin = growFrom
            },
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surfaceContainerHigh,
        shadowElevation = 6.dp,
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(text = entry.title, style = MaterialTheme.typography.titleMedium)
            Text(text = entry.text, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/** Follows [target] with the move spring once it first got one; null while animations are off. */
@Composable
private fun animatedOffsetOrNull(target: IntOffset?, animations: GuideAnimations): State<IntOffset>? {
    if (!animations.enabled) return null
    val offset = remember { Animatable(IntOffset.Zero, IntOffset.VectorConverter) }
    var placed by remember { mutableStateOf(false) }
    // A new target cancels the running animation, which restarts from wherever the offset
    // currently is.
    LaunchedEffect(target) {
        if (target == null) return@LaunchedEffect
        if (placed) {
            offset.animateTo(target, animations.moveSpring)
        } else {
            // The first target is snapped to, so the card does not fly in from (0, 0). Targets
            // null, (40, 300), (40, 120) give a snap to (40, 300) and then a spring to (40, 120).
            offset.snapTo(target)
            placed = true
        }
    }
    return if (placed) offset.asState() else null
}
