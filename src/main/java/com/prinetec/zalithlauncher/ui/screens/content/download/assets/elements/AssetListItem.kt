/*
 * A shared list card used for search results and for project files, plus the display name of each
 * platform. AssetListItem puts the text in a weighted column, so the trailing slot sits at the
 * right edge, and the whole card takes the click.
 */
package com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.game.download.assets.platform.Platform
import com.prinetec.zalithlauncher.ui.components.LittleTextLabel

/**
 * The when has no else, so a new Platform constant must be named here before the code compiles.
 */
val Platform.displayName: String
    get() = when (this) {
        Platform.CURSEFORGE -> "CurseForge"
        Platform.MODRINTH -> "Modrinth"
    }

/**
 * A tappable card of a project or file: its title, a line of labels, its summary, and [trailing]
 * controls at the end.
 */
@Composable
fun AssetListItem(
    title: String,
    summary: String,
    labels: List<String>,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    trailing: @Composable () -> Unit = {}
) {
    // The caller's modifier comes first, so an offset such as the list's slide animation moves the
    // whole clickable card.
    Card(modifier = modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(title, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Labels and summary are left out when empty, so such a card shrinks to its title
                // line. The title keeps one line and the summary two, each cut with an ellipsis.
                if (labels.isNotEmpty()) {
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) { labels.forEach { LittleTextLabel(it) } }
                }
                if (summary.isNotEmpty()) {
                    Text(summary, style = MaterialTheme.typography.bodySmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
                }
            }
            trailing()
        }
    }
}
