/*
 * Compose UI tests for GuideHost and GuideController. Each test builds a controller from
 * GuideEntry steps with the labels Next and Done, lays out anchors marked with guideAnchor, calls
 * start, and checks the overlay through its text and bounds. The tests cover placing the card
 * beside its anchor, flipping it at the screen edge, and the fade-out after finishing. They also
 * check which of two active guides shows, how back ends it, and how a hidden anchor is scrolled
 * into view.
 */
package com.prinetec.guide

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.v2.runComposeUiTest
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.dp
import androidx.navigationevent.DirectNavigationEventInput
import androidx.navigationevent.NavigationEventDispatcher
import androidx.navigationevent.NavigationEventDispatcherOwner
import androidx.navigationevent.compose.LocalNavigationEventDispatcherOwner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class GuideHostTest {
    /**
     * Passed to hosts in tests that do not check the fade, so those tests need no clock control.
     */
    private val noAnimations = GuideAnimations(enabled = false)

    private fun guide(vararg entries: GuideEntry) =
        GuideController(entries.toList(), nextLabel = "Next", finishLabel = "Done")

    /**
     * Strict overlap of two rectangles: rectangles that only touch at an edge do not count.
     */
    private fun DpRect.overlaps(o: DpRect) = left < o.right && o.left < right && top < o.bottom && o.top < bottom

    @Test
    fun walksTheStepsBesideTheirAnchorsThenFadesOut() = runComposeUiTest {
        val guide = guide(
            GuideEntry("intro", "Welcome", "Hello", isIntro = true),
            GuideEntry("start", "Start step", "The left anchor", placement = GuidePlacement.End),
            GuideEntry("edge", "Edge step", "The right anchor", placement = GuidePlacement.End),
        )
        setContent {
            GuideHost(guide) {
                Box(Modifier.fillMaxSize()) {
                    Box(Modifier.align(Alignment.CenterStart).size(40.dp).guideAnchor("start").testTag("start"))
                    Box(Modifier.align(Alignment.CenterEnd).size(40.dp).guideAnchor("edge").testTag("edge"))
                }
            }
        }
        guide.start()
        onNodeWithText("Welcome").assertIsDisplayed()
        // Moves past the intro step, which has no anchor of its own.
        onNodeWithText("Next").performClick()

        val anchor = onNodeWithTag("start").getBoundsInRoot()
        val card = onNodeWithText("Start step").getBoundsInRoot()
        val tip = onNodeWithText("Next").getBoundsInRoot()
        // With End placement the card starts past the anchor's right edge, and the Next button
        // covers neither the card nor the anchor.
        assertTrue(card.left > anchor.right)
        assertFalse(tip.overlaps(card) || tip.overlaps(anchor))
        onNodeWithText("Next").performClick()

        // No room at the end of the right-edge anchor: the card flips to its start.
        assertTrue(onNodeWithText("Edge step").getBoundsInRoot().right < onNodeWithTag("edge").getBoundsInRoot().left)
        // The clock is stopped so the frame right after Done can be checked before the fade runs.
        // At that point the state is already Finished, but the card is still drawn.
        mainClock.autoAdvance = false
        onNodeWithText("Done").performClick()
        mainClock.advanceTimeByFrame()
        assertEquals(GuideState.Finished, guide.state.value)
        onNodeWithText("Edge step").assertExists()
        // Two seconds is enough to cover the fade-out, after which the card is gone.
        mainClock.advanceTimeBy(2_000)
        onNodeWithText("Edge step").assertDoesNotExist()
    }

    @Test
    fun lastActiveGuideWinsAndBackFinishesIt() = runComposeUiTest {
        val first = guide(GuideEntry("a", "First", "One", isIntro = true))
        val second = guide(GuideEntry("b", "Second", "Two", isIntro = true))
        // A dispatcher with a direct input lets the test send a back event without an activity.
        val dispatcher = NavigationEventDispatcher()
        val back = DirectNavigationEventInput().also { dispatcher.addInput(it) }
        val owner = object : NavigationEventDispatcherOwner {
            override val navigationEventDispatcher = dispatcher
        }
        setContent {
            CompositionLocalProvider(LocalNavigationEventDispatcherOwner provides owner) {
                GuideHost(first, second, animations = noAnimations) {}
            }
        }
        // Both guides are started. The later one is shown, and the earlier one stays hidden until
        // the later one finishes.
        first.start()
        second.start()
        onNodeWithText("Second").assertExists()
        onNodeWithText("First").assertDoesNotExist()
        // Back finishes only the guide being shown, which reveals the first one.
        runOnIdle { back.backCompleted() }
        onNodeWithText("First").assertExists()
        assertEquals(GuideState.Finished, second.state.value)
    }

    @Test
    fun hiddenAnchorIsBroughtIntoViewFirst() = runComposeUiTest {
        val guide = guide(GuideEntry("far", "Far", "Below the fold"))
        // The anchor sits 600 dp down in a 200 dp viewport, so it starts off screen.
        val scroll = ScrollState(0)
        setContent {
            GuideHost(guide, animations = noAnimations) {
                Column(Modifier.height(200.dp).verticalScroll(scroll)) {
                    Spacer(Modifier.height(600.dp))
                    Box(Modifier.size(40.dp).guideAnchor("far"))
                }
            }
        }
        guide.start()
        // With a single step, the button reads Done. The scroll offset is checked only once that
        // button is enabled.
        onNodeWithText("Done").assertIsEnabled()
        assertTrue(scroll.value > 0)
    }
}
