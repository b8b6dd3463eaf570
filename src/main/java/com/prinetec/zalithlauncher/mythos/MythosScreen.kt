/*
 * Builds the Mythos screen from two view models. MythosViewModel runs the Mythos install and holds
 * its error, while EditionsViewModel loads the editions manifest and tracks which edition is busy.
 * Both receive the same launch lambda. The screen watches GameLaunch.running to notice when a game
 * stops. It fills one lazy list with the Mythos section, the Editions section, one card per
 * edition and the diagnostics section.
 */
package com.prinetec.zalithlauncher.mythos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.prinetec.zalithlauncher.game.launch.GameLaunch
import com.prinetec.zalithlauncher.game.version.installed.Version

/**
 * The Mythos screen: Play Mythos, the editions list with its update check, and diagnostics.
 * Every launch goes through [GameLaunch]; when a game has exited, the logs changed since the
 * last upload are sent.
 */
@Composable
fun MythosScreen() {
    val context = LocalContext.current
    // viewModel keeps these across recompositions for the current owner; the factory lambdas run
    // only when no instance exists yet.
    val mythosVm = viewModel { MythosViewModel() }
    val editionsVm = viewModel { EditionsViewModel() }
    val launch: (Version) -> Unit = { GameLaunch.launch(it) }
    val running by GameLaunch.running.collectAsState()

    // Restarts whenever running changes, including on first composition; consumeGameExited is
    // asked only once no game is running, since && stops at a non-null running.
    LaunchedEffect(running) {
        if (running == null && Mythos.consumeGameExited()) DeviceLogs.upload(false)
    }

    // Empty until a manifest is loaded, so no edition rows appear before one arrives.
    val editions = editionsVm.manifest?.editions.orEmpty()
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        item {
            Section("Mythos", "Installs the Mythos instance when needed and joins its server.") {
                // While an installer exists, progress and Cancel replace the Play button, so a
                // second install cannot be started from here.
                if (mythosVm.installer != null) {
                    Text("Installing Mythos ${Mythos.MC_VERSION}…")
                    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                    OutlinedButton(onClick = { mythosVm.cancel() }) { Text("Cancel") }
                } else {
                    Button(
                        onClick = { mythosVm.play(context, launch) },
                        content = ComposableSingletonsMythosEditionsScreen.playMythosButtonText
                    )
                }
                // The error shows under either state; a throwable without a message falls back to
                // its toString.
                mythosVm.error?.let { t ->
                    Text(text = t.message ?: t.toString(), color = MaterialTheme.colorScheme.error)
                    OutlinedButton(onClick = { mythosVm.retry(context, launch) }) { Text("Retry") }
                }
            }
        }
        item {
            Section("Editions", "Other editions of the game, each installed beside the official one.") {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Disabled while loading; its label offers browsing until a manifest exists,
                    // then checking for updates.
                    OutlinedButton(
                        onClick = { editionsVm.refresh() },
                        enabled = !editionsVm.loading,
                        content = if (editionsVm.manifest == null) {
                            ComposableSingletonsMythosEditionsScreen.browseVersionsButtonText
                        } else {
                            ComposableSingletonsMythosEditionsScreen.checkForUpdatesButtonText
                        }
                    )
                    if (editionsVm.busyId != null) {
                        TextButton(onClick = { editionsVm.cancel() }) { Text("Cancel") }
                    }
                }
                if (editionsVm.loading) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                if (editionsVm.manifest != null && !editionsVm.online) {
                    Text("Offline: showing the last downloaded list")
                }
                // loadError stays until the view model changes it, while error has its own
                // Dismiss, which clears it by setting it to null.
                editionsVm.loadError?.let { Text(text = it, color = MaterialTheme.colorScheme.error) }
                editionsVm.error?.let {
                    Text(text = it, color = MaterialTheme.colorScheme.error)
                    TextButton(onClick = { editionsVm.error = null }) { Text("Dismiss") }
                }
            }
        }
        val content = EditionItemContent(editions, editionsVm, context, launch)
        // Keys come from each edition's id, so rows keep their remembered state when the list
        // changes order.
        items(
            count = editions.size,
            key = EditionItemKey({ it.id }, editions),
            contentType = EditionItemContentType(NullContentType, editions)
        ) { index -> content(this, index) }
        item(content = ComposableSingletonsMythosEditionsScreen.diagnosticsSection)
    }
}
