/*
 * Gives list warnings one look: a card whose caller-supplied column sits beside a fixed warning
 * icon.
 */
package com.prinetec.zalithlauncher.ui.screens.content.versions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.R

/** A warning row of a list: a warning icon beside [content], on the error container colour. */
@Composable
fun WarningItem(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // The error-container pair colours the card and, through contentColor, sets the default colour
    // of the icon and of any text in content.
    Card(
        modifier = modifier,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.errorContainer,
            contentColor = MaterialTheme.colorScheme.onErrorContainer
        )
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon is decorative, so screen readers skip it; the text in content carries the
            // meaning.
            Icon(painter = painterResource(R.drawable.ic_warning_outlined), contentDescription = null)
            // content runs in ColumnScope, with 4 dp between its children.
            Column(verticalArrangement = Arrangement.spacedBy(4.dp), content = content)
        }
    }
}
