/*
 * Holds reusable composable lambdas: plain text labels for buttons, and a list item that uploads
 * device logs on click and reports the outcome in its section text.
 */
package com.prinetec.zalithlauncher.mythos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch

/**
 * Shared composable lambdas used by the Mythos editions screen.
 */
internal object ComposableSingletonsMythosEditionsScreen {
    /**
     * Each label takes a RowScope receiver so it fits a button's content slot, as
     * sendLogsButtonText does below.
     */
    internal val playButtonText: @Composable RowScope.() -> Unit = {
        Text("Play")
    }

    internal val sendLogsButtonText: @Composable RowScope.() -> Unit = {
        Text("Send logs")
    }

    internal val browseVersionsButtonText: @Composable RowScope.() -> Unit = {
        Text("Browse versions")
    }

    internal val checkForUpdatesButtonText: @Composable RowScope.() -> Unit = {
        Text("Check for updates")
    }

    internal val playMythosButtonText: @Composable RowScope.() -> Unit = {
        Text("Play Mythos")
    }

    /**
     * logState lives only while this item stays composed; while it is blank, the section shows the
     * default hint instead.
     */
    internal val diagnosticsSection: @Composable LazyItemScope.() -> Unit = {
        val scope = rememberCoroutineScope()
        var logState by remember { mutableStateOf("") }
        Section(
            "Diagnostics",
            logState.ifBlank { "Game logs are sent to your Zo automatically after each launch" }
        ) {
            // The status text changes before the coroutine starts, so feedback appears at once;
            // the coroutine is cancelled if the item leaves composition.
            OutlinedButton(
                onClick = {
                    logState = "Sending logs..."
                    scope.launch {
                        // A failed upload counts as zero files sent
                        val n = runCatching { DeviceLogs.upload(true) }.getOrDefault(0)
                        // For example, n = 3 gives "Sent 3 log files"; zero files sent or a failed
                        // upload gives the failure text.
                        logState = if (n > 0) "Sent $n log files" else "Upload failed (offline?)"
                    }
                },
                content = sendLogsButtonText
            )
        }
    }
}
