/*
 * Top-level composable lambdas that the export info screen passes as slot content: an empty-field
 * message, a pack summary hint, a decorative lightbulb icon and the select-files button body. As
 * top-level vals, each lambda is created once and the same instance is reused on every
 * recomposition.
 */
package com.prinetec.zalithlauncher.ui.screens.content.versions.export

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.R

/**
 * Singleton composable lambdas reused by ExportInfoScreen.
 */

internal val cannotEmptyText161: @Composable () -> Unit = {
    Text(text = stringResource(R.string.generic_cannot_empty))
}

/**
 * Shows the same empty-field text as the lambda above, but as a separate instance.
 */
internal val cannotEmptyText180: @Composable () -> Unit = {
    Text(text = stringResource(R.string.generic_cannot_empty))
}

internal val cannotEmptyText203: @Composable () -> Unit = {
    Text(text = stringResource(R.string.generic_cannot_empty))
}

internal val packSummaryHint: @Composable () -> Unit = {
    Text(text = stringResource(R.string.versions_export_pack_summary_hint))
}

/**
 * Applies the caller's Modifier to the Icon; the null contentDescription marks it as decorative
 * for accessibility.
 */
internal val lightbulbIcon: @Composable (Modifier) -> Unit = { innerModifier ->
    Icon(painterResource(R.drawable.ic_lightbulb), contentDescription = null, modifier = innerModifier)
}

/**
 * The RowScope receiver lets this fill a button's content slot; the inner Row puts the icon and
 * label 12dp apart, centred vertically.
 */
internal val selectFilesButtonContent: @Composable RowScope.() -> Unit = {
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A single string lookup serves as both the icon's accessibility description and the
        // visible label.
        val contentDesc = stringResource(R.string.versions_export_pack_select_files)
        Icon(painter = painterResource(R.drawable.ic_select_all), contentDescription = contentDesc)
        Text(text = contentDesc)
    }
}
