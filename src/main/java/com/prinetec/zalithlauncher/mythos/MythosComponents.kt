/*
 * Compose building blocks of the Mythos screen. Section wraps a group of controls in a padded card
 * with a title and a description, and EditionCard shows one edition with its state and actions.
 * EditionCard asks Editions for the install and update state itself. It only reports clicks
 * through onInstall and onPlay, so the caller does the work.
 */
package com.prinetec.zalithlauncher.mythos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A titled card with a description above its [content]. */
@Composable
fun Section(
    title: String,
    description: String,
    content: @Composable ColumnScope.() -> Unit
) {
    // Full width, with a 16dp side margin and an 8dp top and bottom margin; the inner column
    // spaces title, description and content 8dp apart.
    Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(text = title, style = MaterialTheme.typography.titleMedium)
            Text(text = description, style = MaterialTheme.typography.bodyMedium)
            content()
        }
    }
}

/**
 * One edition: name, release, the latest mark, the status while it is being installed, and
 * its Install and Play buttons (both off while any edition is busy).
 */
@Composable
fun EditionCard(
    e: EditionEntry,
    isLatest: Boolean,
    isBusy: Boolean,
    anyBusy: Boolean,
    status: String,
    onInstall: () -> Unit,
    onPlay: () -> Unit
) {
    // Read from disk on each recomposition; a finished install clears the busy id and so
    // recomposes the card.
    val installed = Editions.installed(e.id)
    // Drives both the Update available mark and the wording of the install button.
    val update = Editions.needsUpdate(e)
    Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Name first, then the Latest and Update available marks on one vertically centred
            // line.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(text = e.displayName, style = MaterialTheme.typography.titleMedium)
                if (isLatest) {
                    Text(text = "Latest", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
                }
                if (update) {
                    Text(text = "Update available", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.tertiary)
                }
            }
            Text(text = "Released ${e.released} · base ${e.base}", style = MaterialTheme.typography.bodySmall)
            // A blank changelog adds no line at all.
            if (e.changelog.isNotBlank()) Text(text = e.changelog, style = MaterialTheme.typography.bodySmall)
            // Only the card whose install is running shows the status and the indeterminate bar,
            // while anyBusy disables the buttons on every card.
            if (isBusy) {
                Text(text = status, style = MaterialTheme.typography.bodySmall)
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = onInstall, enabled = !anyBusy) {
                    Text(
                        when {
                            installed == null -> "Install"
                            update -> "Update"
                            else -> "Reinstall"
                        }
                    )
                }
                // Like the install button, it is enabled only while no edition is busy; its label
                // is the shared playButtonText.
                Button(
                    onClick = onPlay,
                    enabled = !anyBusy,
                    content = ComposableSingletonsMythosEditionsScreen.playButtonText
                )
            }
        }
    }
}
