/*
 * Shows one version's saved servers, lets the user change them, and shows which of them answer.
 * ServerListScreen holds a ServerListViewModel, which owns the list and writes each change in the
 * background. Its list and saving flag go to row content built from ServerItem. Reachability is
 * kept in the shared ServerPings map, keyed by address: a row starts a check when it first
 * appears, and the refresh button re-reads the file and then checks every server. ServerDialog
 * collects a name and an address, and its confirm either edits the server held in editing or adds
 * a new one.
 */
package com.prinetec.zalithlauncher.ui.screens.content.versions

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.launch.GameLaunch
import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.game.version.multiplayer.ServerData
import kotlinx.coroutines.launch

/** The servers of [version]: add, edit, delete, copy an address, check which answer, and play. */
@Composable
fun ServerListScreen(version: Version) {
    // The key gives each version its own ViewModel in the current store owner; the factory runs
    // only when none exists yet, and the ViewModel's init reads servers.dat at once.
    val viewModel: ServerListViewModel = viewModel(key = "${version}_servers") { ServerListViewModel(version.getGameDir()) }
    val context = LocalContext.current
    // Checks launched here belong to this screen's composition and are cancelled when it leaves.
    val scope = rememberCoroutineScope()
    // The server being edited; a new one (null) while adding.
    var editing by remember { mutableStateOf<ServerData?>(null) }
    var showDialog by remember { mutableStateOf(false) }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // refresh() sets servers synchronously, so the loop already sees the list just read
            // from disk and launches one concurrent check per server, including servers whose
            // address was checked before.
            IconButton(onClick = {
                viewModel.refresh()
                viewModel.servers.forEach { scope.launch { ServerPings.check(it.originIp) } }
            }) { RefreshIconContent() }
            // Adding is disabled while a save runs, as editing and deleting are in each row,
            // because the ViewModel expects no change to start before the last one is written.
            Button(enabled = !viewModel.isSaving, onClick = { editing = null; showDialog = true }) {
                Icon(painter = painterResource(R.drawable.ic_add), contentDescription = null)
                Text(text = stringResource(R.string.servers_list_add_server))
            }
        }
        if (viewModel.servers.isEmpty()) {
            Text(text = stringResource(R.string.servers_list_no_servers), modifier = Modifier.padding(12.dp))
        }
        // onLoad skips addresses that already have any result, so a row scrolled back into view is
        // not checked again, while onRefresh always checks; two servers with the same address
        // share one entry in ServerPings. The copied clip is labelled with the server's name and
        // holds its address. onPlay takes no server and launches the whole version.
        val itemContent = ServerListItemContent(
            items = viewModel.servers,
            isSavingServer = viewModel.isSaving,
            onLoad = { server -> if (server.originIp !in ServerPings.results) scope.launch { ServerPings.check(server.originIp) } },
            onRefresh = { server -> scope.launch { ServerPings.check(server.originIp) } },
            onCopy = { server ->
                (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                    .setPrimaryClip(ClipData.newPlainText(server.name, server.originIp))
            },
            onPlay = { GameLaunch.launch(version) },
            onEdit = { server -> editing = server; showDialog = true },
            onDelete = viewModel::delete
        )
        LazyColumn(
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Rows are addressed by index and have no keys, so remembered row state, such as an
            // open menu, follows the position and not the server.
            items(viewModel.servers.size) { index -> itemContent(this, index) }
        }
    }

    // onConfirm closes the dialog before the change runs. edit returns Unit rather than null, so
    // the elvis calls add only when editing is null, that is, when the add button opened the
    // dialog.
    if (showDialog) {
        ServerDialog(
            server = editing,
            onDismiss = { showDialog = false },
            onConfirm = { name, address ->
                showDialog = false
                editing?.let { viewModel.edit(it, name, address) } ?: viewModel.add(name, address)
            }
        )
    }
}

/** Asks for a server's name and address, filled in from [server] when editing one. */
@Composable
private fun ServerDialog(server: ServerData?, onDismiss: () -> Unit, onConfirm: (name: String, address: String) -> Unit) {
    // These values are remembered without keys but are fresh on each opening, because the dialog
    // leaves composition whenever showDialog is false; adding starts from two empty fields.
    var name by remember { mutableStateOf(server?.name ?: "") }
    var address by remember { mutableStateOf(server?.originIp ?: "") }
    // Confirm stays disabled until both fields hold a non-space character, and both values are
    // trimmed, so "  Lobby " arrives as "Lobby".
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(if (server == null) R.string.servers_list_add_server else R.string.servers_list_edit_server)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(value = name, onValueChange = { name = it }, label = AddServerNameTextContent, singleLine = true)
                OutlinedTextField(value = address, onValueChange = { address = it }, label = AddServerIpTextContent, singleLine = true)
            }
        },
        confirmButton = {
            Button(enabled = name.isNotBlank() && address.isNotBlank(), onClick = { onConfirm(name.trim(), address.trim()) }, content = ConfirmLabelContent)
        },
        dismissButton = { TextButton(onClick = onDismiss, content = CancelLabelContent) }
    )
}

/** One server: name, address and whether it answers, a play button and a menu of the other actions. */
@Composable
fun ServerItem(
    modifier: Modifier = Modifier,
    isSavingServer: Boolean,
    server: ServerData,
    onLoad: () -> Unit,
    onRefresh: () -> Unit,
    onCopy: () -> Unit,
    onPlay: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit
) {
    // The effect is keyed on the address, so the load check runs when the row first composes and
    // again when the address at this position changes, for example after an edit or after a
    // deletion shifts the rows.
    LaunchedEffect(server.originIp) { onLoad() }
    var menuExpanded by remember { mutableStateOf(false) }
    Card(modifier = modifier) {
        Row(
            modifier = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(text = server.name, style = MaterialTheme.typography.titleSmall)
                Text(text = server.originIp, style = MaterialTheme.typography.bodySmall)
                // A null result means no check has started for this address and shows the same
                // loading text as a running check; Unreachable covers any connect failure,
                // including the three-second timeout in ServerPings.check.
                Text(
                    text = when (val ping = ServerPings.results[server.originIp]) {
                        is ServerPing.Reachable -> "${ping.millis} ms"
                        ServerPing.Unreachable -> stringResource(R.string.servers_list_failed_to_connect)
                        ServerPing.Checking, null -> stringResource(R.string.generic_loading)
                    },
                    style = MaterialTheme.typography.labelSmall
                )
            }
            IconButton(onClick = onPlay) { PlayIconContent() }
            // The Box makes the more button the dropdown's anchor.
            Box {
                IconButton(onClick = { menuExpanded = true }) { MoreIconContent() }
                DropdownMenu(expanded = menuExpanded, onDismissRequest = { menuExpanded = false }) {
                    // Each item closes the menu before its action runs.
                    DropdownMenuItem(text = RefreshTextContent, leadingIcon = RefreshSmallIconContent, onClick = { menuExpanded = false; onRefresh() })
                    DropdownMenuItem(text = CopyAddressTextContent, leadingIcon = CopyAddressIconContent, onClick = { menuExpanded = false; onCopy() })
                    // Editing and deleting are disabled while saving; refreshing and copying don't
                    // touch the file, so they stay enabled.
                    DropdownMenuItem(text = EditServerTextContent, leadingIcon = EditIconContent, enabled = !isSavingServer, onClick = { menuExpanded = false; onEdit() })
                    DropdownMenuItem(text = DeleteServerTextContent, leadingIcon = DeleteIconContent, enabled = !isSavingServer, onClick = { menuExpanded = false; onDelete() })
                }
            }
        }
    }
}
