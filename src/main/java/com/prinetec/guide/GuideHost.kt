package com.prinetec.guide

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Resolves and draws whichever [GuideController] is currently [GuideState.Active].
 *
 * Provides a [GuideRegistry] to [content] through [LocalGuideRegistry] and draws the overlay of the
 * active controller on top of it.
 *
 * List every controller you use (`GuideHost(intro, settings) { content }`). All controllers render
 * through this one host; the visible one is the one whose state is [GuideState.Active].
 */
@Composable
public fun GuideHost(
    vararg guides: GuideController,
    modifier: Modifier = Modifier,
    nextTip: @Composable (NextTip) -> Unit = { p ->
        NextTipPill(p.enabled, p.label, contentColor = LocalGuideColors.current.tip, onClick = p.onClick)
    },
    animations: GuideAnimations = GuideAnimations.Default,
    content: @Composable () -> Unit,
) {
    val registry = remember { GuideRegistry() }

    // The single active controller: the last one whose state is Active, if any.
    var activeGuide: GuideController? = null
    var activeState: GuideState.Active? = null
    for (g in guides) {
        // The loop never breaks, so every controller's state stays collected, and when several are
        // Active the last one listed wins.
        val s = g.state.collectAsState().value
        if (s is GuideState.Active) {
            activeGuide = g
            activeState = s
        }
    }

    // Keep the last active overlay mounted while it fades out.
    var retainedGuide by remember { mutableStateOf<GuideController?>(null) }
    var retainedState by remember { mutableStateOf<GuideState.Active?>(null) }
    activeGuide?.let { g ->
        activeState?.let { s ->
            retainedGuide = g
            // The retained pair is only overwritten, never cleared, so after the guide ends the
            // overlay keeps drawing its last Active state while alpha falls.
            retainedState = s
        }
    }

    val targetAlpha = if (activeGuide != null) 1f else 0f
    val alphaSpec: FiniteAnimationSpec<Float> = if (animations.enabled) {
        spring<Float>(
            dampingRatio = animations.fadeSpring.dampingRatio,
            stiffness = animations.fadeSpring.stiffness,
        )
    } else {
        snap()
    }
    val alpha by animateFloatAsState(targetAlpha, alphaSpec, label = "guideFade")

    // The back button finishes a [GuideBack.Finish] guide. The handler is enabled only while a guide
    // is active, so it is off while the overlay fades out.
    BackHandler(enabled = activeGuide != null) {
        // This reads the controller resolved in the latest composition, so it always targets the
        // guide that is currently shown.
        val g = activeGuide
        if (g != null && g.backBehavior == GuideBack.Finish) g.finish()
    }

    Box(modifier.fillMaxSize()) {
        // Only content sees the local; the overlay sits outside the provider and gets the same
        // registry passed directly.
        CompositionLocalProvider(LocalGuideRegistry provides registry) {
            content()
        }
        val g = retainedGuide
        val s = retainedState
        // Once alpha reaches 0 the overlay leaves composition; with animations disabled, snap
        // makes that immediate.
        if (g != null && s != null && alpha > 0f) {
            GuideOverlay(g, s, registry, alpha, nextTip, animations)
        }
    }
}
