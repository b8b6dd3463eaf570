/*
 * Lays out the crash report and its actions, and the available width decides where the actions go.
 * BoxWithConstraints supplies the width, which picks between a top-bar dropdown of MenuItem
 * entries and a bottom row of buttons. Both layouts read the same flags and callbacks, and exit is
 * the only action always present. The body scrolls as a whole: the crash type's title and message
 * come first, then the caller's content.
 */
package com.prinetec.zalithlauncher.ui.screens.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.ui.activities.CrashType

/**
 * The screen shown after a crash: what crashed, the [content] (the crash's text), and the actions
 * share a link, share the logs, restart and exit. A wide screen shows the actions as buttons under
 * the text; a narrow one keeps them in the top bar's menu. Link and logs sharing and restarting are
 * offered only where their flags allow.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ErrorScreen(
    crashType: CrashType,
    canShareLink: Boolean,
    canShareLogs: Boolean,
    canRestart: Boolean,
    onShareLinkClick: () -> Unit,
    onShareLogsClick: () -> Unit,
    onRestartClick: () -> Unit,
    onExitClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        // This is the width of this box, not of the screen: 599 dp uses the menu, 600 dp the
        // buttons.
        val wide = maxWidth >= 600.dp
        // innerPadding keeps the scrolling body clear of both bars, and the horizontal padding is
        // applied inside the scroll, so it scrolls with the text.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = launcherNameText,
                    actions = {
                        if (!wide) {
                            // This state lives only while the narrow layout is shown, so the menu
                            // starts closed after the width changes.
                            var expanded by remember { mutableStateOf(false) }
                            IconButton(onClick = { expanded = true }, content = moreMenuIcon)
                            DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                                // Each MenuItem closes the menu through this lambda before running
                                // its action.
                                val close = { expanded = false }
                                if (canShareLink) MenuItem(linkShareMenuText, close, onShareLinkClick)
                                if (canShareLogs) MenuItem(shareLogsMenuText, close, onShareLogsClick)
                                if (canRestart) MenuItem(restartMenuText, close, onRestartClick)
                                MenuItem(exitMenuText, close, onExitClick)
                            }
                        }
                    }
                )
            },
            bottomBar = {
                if (wide) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(16.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)
                    ) {
                        if (canShareLink) OutlinedButton(onClick = onShareLinkClick, content = linkShareButtonText)
                        if (canShareLogs) OutlinedButton(onClick = onShareLogsClick, content = shareLogsButtonText)
                        if (canRestart) OutlinedButton(onClick = onRestartClick, content = restartButtonText)
                        // Exit is the filled button; the others are outlined.
                        Button(onClick = onExitClick, content = exitButtonText)
                    }
                }
            }
        ) { innerPadding ->
            Column(
                modifier = Modifier
                    .padding(innerPadding)
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Both lines come from the crash type's string resources and appear ahead of the
                // caller's content.
                Text(text = stringResource(crashType.title), style = MaterialTheme.typography.titleLarge)
                Text(text = stringResource(crashType.message), style = MaterialTheme.typography.bodyMedium)
                content()
            }
        }
    }
}

/**
 * Runs onDismiss before action, so the menu is already closing when an action such as restart
 * starts.
 */
@Composable
private fun MenuItem(text: @Composable () -> Unit, onDismiss: () -> Unit, action: () -> Unit) {
    DropdownMenuItem(text = text, onClick = { onDismiss(); action() })
}
