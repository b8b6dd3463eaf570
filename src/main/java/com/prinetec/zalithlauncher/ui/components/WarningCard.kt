/*
 * Builds a full-width card in tertiary colours. A padded column holds a header row, made of the
 * caller's icon and the title, followed by whatever the `text` slot emits.
 */
package com.prinetec.zalithlauncher.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A card with an icon and a title above a column of tip or warning texts. */
@Composable
fun WarningCard(
    title: String,
    text: @Composable ColumnScope.() -> Unit,
    modifier: Modifier = Modifier,
    icon: @Composable (Modifier) -> Unit
) {
    // `fillMaxWidth` is chained after the caller's modifier. `contentColor` gives the icon and
    // texts `onTertiaryContainer` as their default colour unless they set their own.
    Card(
        modifier = modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.tertiaryContainer,
            contentColor = MaterialTheme.colorScheme.onTertiaryContainer
        )
    ) {
        // `text` runs in this Column's scope, so `spacedBy(6.dp)` puts the same gap between the
        // header and each child that `text` emits.
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon lambda receives a 20.dp size modifier. The icon is only that size if
                // the lambda applies the modifier.
                icon(Modifier.size(20.dp))
                Text(text = title, style = MaterialTheme.typography.titleSmall)
            }
            text()
        }
    }
}
