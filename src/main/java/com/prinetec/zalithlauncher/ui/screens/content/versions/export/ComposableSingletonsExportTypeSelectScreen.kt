/*
 * Slot lambdas for the tip card on the export type selection screen. animatedTipItem builds a
 * WarningCard from a title string, the tipContent body and the tipIcon lambda, and shifts it
 * vertically by the Dp the caller passes in. Because these are top-level vals, each one is created
 * once and passed again on every recomposition.
 */
package com.prinetec.zalithlauncher.ui.screens.content.versions.export

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.components.WarningCard

// Singleton lambdas for repeated UI elements in ExportTypeSelectScreen.

internal val tipIcon: @Composable (Modifier) -> Unit = { innerModifier ->
    Icon(painterResource(R.drawable.ic_lightbulb), contentDescription = null, modifier = innerModifier)
}

/**
 * The ColumnScope receiver stacks these five bodySmall texts in the order written, so adding a tip
 * means adding another Text here.
 */
internal val tipContent: @Composable ColumnScope.() -> Unit = {
    Text(
        text = stringResource(R.string.versions_export_tip_1),
        style = MaterialTheme.typography.bodySmall
    )
    Text(
        text = stringResource(R.string.versions_export_tip_2),
        style = MaterialTheme.typography.bodySmall
    )
    Text(
        text = stringResource(R.string.versions_export_tip_3),
        style = MaterialTheme.typography.bodySmall
    )
    Text(
        text = stringResource(R.string.versions_export_tip_4),
        style = MaterialTheme.typography.bodySmall
    )
    Text(
        text = stringResource(R.string.versions_export_tip_5),
        style = MaterialTheme.typography.bodySmall
    )
}

/**
 * yOffset is rounded to whole pixels inside the offset lambda, and only the y axis moves. For
 * example, 8.dp at density 2.0 gives IntOffset(0, 16), and a negative value moves the card up.
 */
internal val animatedTipItem: @Composable LazyItemScope.(Dp) -> Unit = { yOffset ->
    WarningCard(
        title = stringResource(R.string.generic_tip),
        text = tipContent,
        modifier = Modifier.offset { IntOffset(0, yOffset.roundToPx()) },
        icon = tipIcon
    )
}
