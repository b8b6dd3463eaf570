/*
 * Shows the home screen: a button that adds a version card, and a scrolling grid of the saved
 * cards. HomeScreen collects VersionCardManager.cards, starts one scan of the installed versions
 * when it first enters composition, and hands the launch function and the settings callback to the
 * cards through composition locals. Picking a version in AddVersionCardButton calls
 * VersionCardManager.addCard, which updates the card flow this grid collects. Each card measures
 * itself and stores its size classes in its own CardState, and its content is drawn from that
 * state and the card id.
 */
package com.prinetec.zalithlauncher.ui.screens.content.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.prinetec.cardgrid.model.CardSizeClass
import com.prinetec.cardgrid.model.CardSizeClasses
import com.prinetec.cardgrid.model.CardState
import com.prinetec.zalithlauncher.game.launch.GameLaunch
import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager
import com.prinetec.zalithlauncher.ui.screens.content.elements.AddVersionCardIcon20
import com.prinetec.zalithlauncher.ui.screens.content.elements.AddVersionCardText
import com.prinetec.zalithlauncher.ui.screens.content.home.version.LocalHomeCardLauncher
import com.prinetec.zalithlauncher.ui.screens.content.home.version.LocalHomeCardVersionSettings
import com.prinetec.zalithlauncher.ui.screens.content.home.version.VersionCardContent
import com.prinetec.zalithlauncher.ui.screens.content.home.version.VersionCardManager

/**
 * Home: a grid of version cards. The first card spans the row and is taller; each card's size
 * classes follow its measured size. A launch tap runs the launch flow, a tap on an idle card
 * opens [onOpenVersionSettings].
 */
@Composable
fun HomeScreen(onOpenVersionSettings: (Version) -> Unit) {
    // Recomposes whenever the card list changes; collection pauses while the screen's lifecycle is
    // below STARTED.
    val cards by VersionCardManager.cards.collectAsStateWithLifecycle()
    val density = LocalDensity.current
    // The cards' statuses and the versions to add come from a fresh scan of the installed versions.
    LaunchedEffect(Unit) { VersionsManager.refresh("HomeScreen") }
    // Values provided here reach every composable inside this block, including each card's
    // content, without being passed down as parameters.
    CompositionLocalProvider(
        LocalHomeCardLauncher provides GameLaunch::launch,
        LocalHomeCardVersionSettings provides onOpenVersionSettings
    ) {
        Column(
            modifier = Modifier.fillMaxSize().padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The button sits outside the grid, so it stays in place while the grid scrolls.
            AddVersionCardButton()
            // Adaptive fits as many columns of at least 180dp as the width allows; e.g. a 400dp
            // screen leaves 376dp after padding, (376 + 12) / (180 + 12) gives 2 columns of 182dp
            // each.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(180.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Keying by cardId keeps each card's remembered state with its card when cards are
                // added or reordered; index 0 spans the whole row, the others take one cell.
                itemsIndexed(
                    items = cards,
                    key = { _, card -> card.record.cardId },
                    span = { index, _ -> GridItemSpan(if (index == 0) maxLineSpan else 1) }
                ) { index, card ->
                    val state = remember { CardState() }
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(if (index == 0) 260.dp else 180.dp)
                            .onSizeChanged { size ->
                                with(density) {
                                    // Runs on every size change, converting pixels to dp with the
                                    // screen density; e.g. 540px at density 3 is 180dp.
                                    state.sizeClass = CardSizeClasses(
                                        width = CardSizeClass.of(size.width.toDp()),
                                        height = CardSizeClass.of(size.height.toDp())
                                    )
                                }
                            }
                    ) {
                        // Only the id is passed; the receiver state carries the measured size
                        // classes.
                        state.VersionCardContent(card.record.cardId)
                    }
                }
            }
        }
    }
}

/** Adds a card for one of the installed versions, picked from a menu. */
@Composable
private fun AddVersionCardButton() {
    val versions by VersionsManager.versions.collectAsStateWithLifecycle()
    // Opens and closes the version menu; it resets to closed when the button leaves composition.
    var expanded by remember { mutableStateOf(false) }
    Box {
        Button(onClick = { expanded = true }) {
            AddVersionCardIcon20()
            Spacer(Modifier.width(6.dp))
            AddVersionCardText()
        }
        // A tap outside the menu or the back key closes it without adding a card.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // With no installed versions the menu opens with no items.
            versions.forEach { version ->
                DropdownMenuItem(
                    text = { Text(version.versionName) },
                    onClick = {
                        expanded = false
                        VersionCardManager.addCard(version.versionName)
                    }
                )
            }
        }
    }
}
