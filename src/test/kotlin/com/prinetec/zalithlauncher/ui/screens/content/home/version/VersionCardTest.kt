/*
 * Builds two installed versions, one with a Fabric loader library and a saved summary and one
 * whose folder is deleted, adds a home card for each, and waits for VersionCardManager to mark one
 * Available and the other Deleted. It then renders VersionCardContent for a CardState and changes
 * that state's sizeClass step by step, checking what appears at each size: the launch button's
 * form, the loader details and the summary. cardId is Compose state, so switching it to the
 * deleted version's card recomposes the same card. Launches go through LocalHomeCardLauncher into
 * a list.
 */
package com.prinetec.zalithlauncher.ui.screens.content.home.version

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.v2.runComposeUiTest
import androidx.compose.ui.unit.dp
import com.prinetec.cardgrid.model.CardSizeClass.LARGE
import com.prinetec.cardgrid.model.CardSizeClass.MEDIUM
import com.prinetec.cardgrid.model.CardSizeClass.SMALL
import com.prinetec.cardgrid.model.CardSizeClass
import com.prinetec.cardgrid.model.CardSizeClasses
import com.prinetec.cardgrid.model.CardState
import com.prinetec.zalithlauncher.TestKit.version
import com.prinetec.zalithlauncher.TestKit.waitFor
import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.game.version.installed.VersionConfig
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class VersionCardTest {
    /**
     * last picks the most recently added card when several share a version name.
     */
    private fun cardOf(name: String) = VersionCardManager.cards.value.last { it.record.versionName == name }

    @Test
    fun cardsShowWhatTheirSizeClassesAllowAndADeletedVersionShowsDeleted() {
        // The loader name "Fabric" and its version 0.16.9, asserted below, come from the
        // fabric-loader library coordinate in this JSON.
        val fab = version("Fab", """{"id":"Fab","inheritsFrom":"1.20.1","libraries":[{"name":"net.fabricmc:fabric-loader:0.16.9"}]}""")
        // The summary "My world" is saved to the version's config, so only the sizes that show the
        // summary display it.
        VersionConfig.CREATOR.parseConfig(fab).apply { versionSummary = "My world" }.save()
        val gone = version("Gone", """{"id":"Gone"}""")
        VersionCardManager.addCard("Fab")
        VersionCardManager.addCard("Gone")
        // The folder is deleted after its card is added, so the refresh finds the card's version
        // gone.
        gone.deleteRecursively()
        VersionsManager.refresh("test")
        // Card statuses change after the refresh, so the test waits for both before rendering.
        waitFor("the card statuses") {
            VersionCardManager.cards.value.let { cards ->
                cards.any { it.record.versionName == "Fab" && it.status is VersionCardStatus.Available } &&
                    cards.any { it.record.versionName == "Gone" && it.status == VersionCardStatus.Deleted }
            }
        }

        val launched = mutableListOf<Version>()
        val card = CardState()
        // State, so assigning a new card id recomposes VersionCardContent for that card.
        var cardId by mutableStateOf(cardOf("Fab").record.cardId)
        runComposeUiTest {
            setContent {
                CompositionLocalProvider(
                    LocalContext provides RuntimeEnvironment.getApplication(),
                    LocalHomeCardLauncher provides { launched += it }
                ) {
                    Box(Modifier.size(400.dp)) { card.VersionCardContent(cardId) }
                }
            }
            // Changes the card's size class and waits until the content has recomposed for it.
            fun show(width: CardSizeClass, height: CardSizeClass) {
                card.sizeClass = CardSizeClasses(width, height)
                waitForIdle()
            }
            // Narrow and short: a row with a round, icon-only launch button and no details.
            show(SMALL, SMALL)
            onNodeWithContentDescription("Launch").assertExists()
            onNodeWithText("Launch").assertDoesNotExist()
            // No loader details appear at the smallest size.
            onNodeWithText("Fabric").assertDoesNotExist()
            // Narrow and taller: a stack with a labelled button; a MEDIUM height adds the details, not the summary.
            show(SMALL, MEDIUM)
            onNodeWithText("Launch").assertExists()
            onNodeWithText("Fabric").assertExists()
            // The loader version from the library coordinate is shown next to the loader name.
            onNodeWithText("0.16.9").assertExists()
            onNodeWithText("My world").assertDoesNotExist()
            // Wide: round icon button below LARGE width, labelled from LARGE.
            show(MEDIUM, MEDIUM)
            onNodeWithText("Launch").assertDoesNotExist()
            onNodeWithContentDescription("Launch").assertExists()
            show(LARGE, MEDIUM)
            onNodeWithText("Launch").assertExists()
            // Hero: MEDIUM width and LARGE height show the summary too.
            show(MEDIUM, LARGE)
            onNodeWithText("My world").assertExists()
            onNodeWithText("Launch").performClick()
            // The labelled launch button hands exactly the Fab version to the launcher.
            assertEquals(listOf("Fab"), launched.map { it.versionName })

            cardId = cardOf("Gone").record.cardId
            // Waits for the card to recompose for the new id, still at the MEDIUM by LARGE size.
            waitForIdle()
            onNodeWithText("Gone").assertExists()
            onNodeWithText("Version deleted").assertExists()
            // A deleted version shows its name and "Version deleted", and offers no launch button.
            onNodeWithText("Launch").assertDoesNotExist()
        }
    }
}
