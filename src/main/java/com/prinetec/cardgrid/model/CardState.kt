package com.prinetec.cardgrid.model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Width or height bucket of a card, in ascending order, so classes compare with `<` and `>=`.
 */
enum class CardSizeClass {
    COMPACT, SMALL, MEDIUM, LARGE, EXTRA_LARGE;

    companion object {
        /** The class of a measured length: below 96dp COMPACT, 160dp SMALL, 240dp MEDIUM, 360dp LARGE. */
        fun of(length: Dp): CardSizeClass = when {
            length < 96.dp -> COMPACT
            length < 160.dp -> SMALL
            length < 240.dp -> MEDIUM
            length < 360.dp -> LARGE
            else -> EXTRA_LARGE
        }
    }
}

/** The size classes of a card along each axis. */
data class CardSizeClasses(val width: CardSizeClass, val height: CardSizeClass)

/** What the user is doing with a card; a plain grid neither drags nor resizes, so cards stay idle. */
enum class CardInteraction { Idle }

/**
 * State of one card in a card grid: its current interaction and the size classes that the grid
 * sets from the card's measured size.
 */
class CardState {
    var interaction by mutableStateOf(CardInteraction.Idle)
    var sizeClass by mutableStateOf(CardSizeClasses(CardSizeClass.SMALL, CardSizeClass.SMALL))
}
