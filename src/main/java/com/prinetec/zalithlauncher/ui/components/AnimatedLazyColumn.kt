package com.prinetec.zalithlauncher.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Adds the items of an [AnimatedLazyColumn]. Each item is handed a vertical offset that slides it
 * into place, one item after another, when the column becomes visible, and out when it is hidden.
 */
class AnimatedItemScope internal constructor(private val isVisible: Boolean) {
    private var count = 0

    /** Adds one item to [scope]; [content] places itself with the `yOffset` it is given. */
    fun animatedItem(scope: LazyListScope, content: @Composable LazyItemScope.(yOffset: Dp) -> Unit) {
        val delay = count++ * 40
        val visible = isVisible
        scope.item {
            // Starts where it should be, so only a change of visibility animates.
            val offset = remember { Animatable(if (visible) 0f else HIDDEN_OFFSET) }
            LaunchedEffect(visible) {
                offset.animateTo(if (visible) 0f else HIDDEN_OFFSET, tween(durationMillis = 300, delayMillis = delay))
            }
            content(offset.value.dp)
        }
    }

    private companion object {
        const val HIDDEN_OFFSET = 40f
    }
}

/** A [LazyColumn] whose items, added with [AnimatedItemScope.animatedItem], slide in when [isVisible]. */
@Composable
fun AnimatedLazyColumn(
    isVisible: Boolean,
    modifier: Modifier = Modifier,
    state: LazyListState = rememberLazyListState(),
    contentPadding: PaddingValues = PaddingValues(0.dp),
    content: AnimatedItemScope.(scope: LazyListScope) -> Unit
) {
    LazyColumn(
        modifier = modifier,
        state = state,
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        AnimatedItemScope(isVisible).content(this)
    }
}
