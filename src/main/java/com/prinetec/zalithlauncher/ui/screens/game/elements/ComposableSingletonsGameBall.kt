/*
 * Keeps the game ball's composable lambdas as values on a singleton object, so each lambda is
 * created once and the same instance is handed out on every use. The menu icon takes a Boolean and
 * shows one of two drawables. The gaps and the memory bar take AnimatedVisibilityScope as
 * receiver, so they can only run as AnimatedVisibility content and appear or disappear with it.
 */
package com.prinetec.zalithlauncher.ui.screens.game.elements

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.screens.content.elements.MemoryPreview

/**
 * Shared composable lambdas used by the game ball.
 */
object ComposableSingletonsGameBall {
    // Menu icon, switching between the open and closed drawable
    internal val menuIcon: @Composable (Boolean) -> Unit = { state ->
        Icon(
            painter = painterResource(
                if (state) R.drawable.ic_menu_open
                else R.drawable.ic_menu
            ),
            contentDescription = null,
            modifier = Modifier
                .size(24.dp)
        )
    }

    /**
     * Fixed 4dp width gap that only adds horizontal space and has no height of its own.
     */
    internal val memoryBarGap: @Composable AnimatedVisibilityScope.() -> Unit = {
        Spacer(modifier = Modifier.width(4.dp))
    }

    /**
     * Vertical 4dp gap whose body matches exitButtonBottomGap, but it is kept as a separate value
     * so each position gets its own lambda instance.
     */
    internal val exitButtonTopGap: @Composable AnimatedVisibilityScope.() -> Unit = {
        Spacer(modifier = Modifier.height(4.dp))
    }

    // Memory usage bar, shown as "usedMB/totalMB". The label truncates toward zero, so 1536.7 of
    // 4096.0 shows as "1536MB/4096MB".
    internal val memoryBar: @Composable AnimatedVisibilityScope.() -> Unit = {
        MemoryPreview(
            modifier = Modifier
                .width(168.dp)
                .padding(end = 4.dp),
            mainColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.6f),
            backgroundColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f),
            textStyle = MaterialTheme.typography.labelSmall,
            valueFormatter = { usedMemory: Double, totalMemory: Double ->
                "${usedMemory.toInt()}MB/${totalMemory.toInt()}MB"
            }
        )
    }

    /**
     * Vertical 4dp gap that pairs with exitButtonTopGap, adding the same spacing on the other
     * side.
     */
    internal val exitButtonBottomGap: @Composable AnimatedVisibilityScope.() -> Unit = {
        Spacer(modifier = Modifier.height(4.dp))
    }
}
