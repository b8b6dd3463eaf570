/*
 * Compose pieces for the account screens: a tappable login entry, the dialog that lists ways to
 * add an account, and the card for one saved account. None of them hold state. Every action is
 * handed back through callbacks, and selection, online status and the server list come in as
 * parameters. Icons and captions are taken from ComposableSingletonsAccountElements where a shared
 * block exists.
 */
package com.prinetec.zalithlauncher.ui.screens.content.elements

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.account.Account
import com.prinetec.zalithlauncher.ui.components.MarqueeText

/** One way to log in: a login icon and its [title]; tapping it starts that login. */
@Composable
fun LoginItem(
    title: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Surface(
        modifier = modifier,
        onClick = onClick,
        shape = MaterialTheme.shapes.large,
        color = MaterialTheme.colorScheme.surfaceContainer
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This icon has no content description, so screen readers announce the item by its
            // title alone.
            ComposableSingletonsAccountElements.loginIcon()
            MarqueeText(text = title, style = MaterialTheme.typography.titleSmall)
        }
    }
}

/**
 * Chooses how to add an account: Microsoft, local, one of the authentication [servers] used before
 * (each can be removed), or a new authentication server.
 */
@Composable
fun LoginMenuDialog(
    onDismissRequest: () -> Unit,
    onMicrosoftLogin: () -> Unit,
    onLocalLogin: () -> Unit,
    servers: List<String>,
    onServerLogin: (String) -> Unit,
    onAddServer: () -> Unit,
    onDeleteServer: (String) -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismissRequest,
        title = { Text(text = stringResource(R.string.account_add_new_account)) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                val itemModifier = Modifier.fillMaxWidth()
                // The order is fixed: Microsoft, local, each saved server in list order, and last
                // the entry for adding a server.
                LoginItem(modifier = itemModifier, title = stringResource(R.string.account_type_microsoft), onClick = onMicrosoftLogin)
                LoginItem(modifier = itemModifier, title = stringResource(R.string.account_type_local), onClick = onLocalLogin)
                // An empty list leaves only the three fixed entries. Each row passes its own
                // server string to both callbacks, so a string listed twice gives two rows that
                // act the same.
                servers.forEach { server ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The weight lets the login entry take the width left after the delete
                        // button, which keeps its own size.
                        LoginItem(modifier = Modifier.weight(1f), title = server, onClick = { onServerLogin(server) })
                        IconButton(
                            onClick = { onDeleteServer(server) },
                            content = ComposableSingletonsAccountElements.deleteIcon
                        )
                    }
                }
                LoginItem(modifier = itemModifier, title = stringResource(R.string.account_add_new_server), onClick = onAddServer)
            }
        },
        confirmButton = {
            TextButton(onClick = onDismissRequest, content = ComposableSingletonsAccountElements.cancelButtonText)
        }
    )
}

/**
 * One account: a mark when it is the one in use, its name and where it signs in ([loginName]),
 * then its actions: re-login, change skin and refresh for an [online] account, the UUID for a local
 * one, and delete.
 */
@Composable
fun AccountItem(
    account: Account,
    selected: Boolean,
    online: Boolean,
    loginName: String,
    onSelect: () -> Unit,
    onRelogin: () -> Unit,
    onChangeSkin: () -> Unit,
    onRefresh: () -> Unit,
    onEditUuid: () -> Unit,
    onDelete: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Tapping the card and tapping the radio button both call onSelect.
    Card(
        modifier = modifier,
        onClick = onSelect,
        colors = if (selected) CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer)
        else CardDefaults.cardColors()
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            RadioButton(selected = selected, onClick = onSelect)
            Column(modifier = Modifier.weight(1f)) {
                MarqueeText(text = account.username, style = MaterialTheme.typography.titleSmall)
                MarqueeText(text = loginName, style = MaterialTheme.typography.labelMedium)
            }
            // Online accounts get re-login, change skin and refresh, while other accounts get only
            // the UUID editor. Delete follows in both cases.
            if (online) {
                IconButton(onClick = onRelogin) {
                    // Unlike the reloginIcon block, this icon has a content description and the
                    // default icon size.
                    Icon(
                        painter = painterResource(R.drawable.ic_restart_alt),
                        contentDescription = stringResource(R.string.account_relogin)
                    )
                }
                IconButton(onClick = onChangeSkin, content = ComposableSingletonsAccountElements.changeSkinIcon)
                IconButton(onClick = onRefresh, content = ComposableSingletonsAccountElements.refreshIcon)
            } else {
                IconButton(onClick = onEditUuid) {
                    Icon(
                        painter = painterResource(R.drawable.ic_edit_outlined),
                        contentDescription = stringResource(R.string.account_local_uuid)
                    )
                }
            }
            IconButton(onClick = onDelete, content = ComposableSingletonsAccountElements.deleteAccountIcon)
        }
    }
}
