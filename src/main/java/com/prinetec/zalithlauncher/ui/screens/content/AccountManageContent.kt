/*
 * Renders the account management screen from three view-model states and one action holder.
 * Profile state feeds the account list. Login state picks the login dialog, and operation state
 * picks the progress, delete, UUID-edit or error dialog. Every user action goes back as an
 * `Intent` or an `AccountActions` callback. The only data held locally is the picked profile in
 * the profile chooser and the UUID being edited. The dialogs are composed after the layout and are
 * the same in both layouts.
 */
package com.prinetec.zalithlauncher.ui.screens.content

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.account.Account
import com.prinetec.zalithlauncher.ui.AndroidStringText
import com.prinetec.zalithlauncher.ui.screens.content.ComposableSingletonsAccountManageScreen as Singletons
import com.prinetec.zalithlauncher.ui.screens.content.elements.AccountItem
import com.prinetec.zalithlauncher.ui.screens.content.elements.LoginMenuDialog
import com.prinetec.zalithlauncher.ui.screens.content.elements.ComposableSingletonsAccountElements as Elements
import com.prinetec.zalithlauncher.viewmodel.AccountManageViewModel
import com.prinetec.zalithlauncher.viewmodel.AccountManageViewModel.Intent
import com.prinetec.zalithlauncher.viewmodel.AccountManageViewModel.LoginDialog
import com.prinetec.zalithlauncher.viewmodel.AccountManageViewModel.OnlineLogin
import com.prinetec.zalithlauncher.viewmodel.AccountManageViewModel.Operation

/** What the accounts screen can ask of its view model. */
class AccountActions(
    val onIntent: (Intent) -> Unit,
    val onInputChange: (AccountManageViewModel.LoginUiState) -> Unit,
    val onLoginLocal: () -> Unit,
    val onLoginOnline: (OnlineLogin) -> Unit,
    val isThirdPartyLogin: (Account) -> Boolean,
    val getErrCaughtMessage: (Throwable) -> AndroidStringText,
    val onErr: (Throwable) -> Unit
)

/**
 * The accounts list with an "add new account" button (under the list when the screen has a bottom
 * bar, beside it otherwise), and the dialogs that [loginState] and [operationState] open.
 */
@Composable
fun AccountManageContent(
    isAtBottomBar: Boolean,
    loginState: AccountManageViewModel.LoginUiState,
    profileState: AccountManageViewModel.ProfileUiState,
    operationState: AccountManageViewModel.OperationUiState,
    actions: AccountActions,
    modifier: Modifier = Modifier
) {
    /**
     * One button definition shared by both layouts. The modifier passed in makes it fill the width
     * under the list, or keep a fixed 200.dp beside it. Tapping only sends `OpenLoginMenu`; the
     * menu shows only when `loginState.dialog` becomes `LoginDialog.Menu`.
     */
    val addButton: @Composable (Modifier) -> Unit = {
        Button(
            modifier = it,
            onClick = { actions.onIntent(Intent.OpenLoginMenu) },
            content = Singletons.addNewAccountButtonText
        )
    }
    /**
     * `weight(1f)` gives the list whatever space the button leaves: the remaining height in the
     * column layout, or the remaining width in the row layout, where the button comes first.
     */
    if (isAtBottomBar) {
        Column(modifier = modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            AccountList(Modifier.weight(1f), profileState, actions)
            addButton(Modifier.fillMaxWidth())
        }
    } else {
        Row(modifier = modifier.fillMaxSize().padding(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            addButton(Modifier.width(200.dp))
            AccountList(Modifier.weight(1f).fillMaxHeight(), profileState, actions)
        }
    }
    /**
     * Both dialog groups are driven by separate states, so a login dialog and an operation dialog
     * can be open together if both states ask for one.
     */
    LoginDialogs(loginState, actions)
    OperationDialogs(operationState, actions)
}

@Composable
private fun AccountList(
    modifier: Modifier,
    profileState: AccountManageViewModel.ProfileUiState,
    actions: AccountActions
) {
    // With no accounts, a centred message replaces the list, and the early return skips composing
    // the LazyColumn.
    if (profileState.accounts.isEmpty()) {
        Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            Text(text = stringResource(R.string.account_no_account))
        }
        return
    }
    LazyColumn(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Keying by `uniqueId` keeps each item's state tied to its account when accounts are
        // added, removed or reordered. LazyColumn keys must be unique within the list.
        items(profileState.accounts, key = { it.uniqueId }) { account ->
            val login = profileState.online[account.uniqueId]
            // An account counts as online when `profileState.online` has an entry for its
            // `uniqueId`. The label is then the auth server URL for third-party logins (empty if
            // the URL is null), or the Microsoft label otherwise; with no entry it is the local
            // label. `selected` compares `uniqueId` with `profileState.current`, so no row is
            // marked when `current` is null.
            AccountItem(
                modifier = Modifier.fillMaxWidth(),
                account = account,
                selected = account.uniqueId == profileState.current?.uniqueId,
                online = login != null,
                loginName = when {
                    login == null -> stringResource(R.string.account_type_local)
                    actions.isThirdPartyLogin(account) -> login.serverUrl.orEmpty()
                    else -> stringResource(R.string.account_type_microsoft)
                },
                onSelect = { actions.onIntent(Intent.Select(account)) },
                onRelogin = { actions.onIntent(Intent.Relogin(account)) },
                onChangeSkin = { actions.onIntent(Intent.ChangeSkin(account)) },
                onRefresh = { actions.onIntent(Intent.Refresh(account)) },
                onEditUuid = { actions.onIntent(Intent.EditUuid(account)) },
                onDelete = { actions.onIntent(Intent.Delete(account)) }
            )
        }
    }
}

@Composable
private fun LoginDialogs(state: AccountManageViewModel.LoginUiState, actions: AccountActions) {
    // Every login dialog closes through `Intent.Dismiss`, so whether it actually closes is decided
    // by the view model, not locally.
    val dismiss = { actions.onIntent(Intent.Dismiss) }
    // The dialog comes only from `state.dialog`, while the fields read username, server URL, email
    // and password from the same `LoginUiState`. Text therefore stays across dialog switches
    // unless the view model clears it.
    when (val dialog = state.dialog) {
        LoginDialog.None -> {}
        // Positional arguments, in order: dismiss, an online login with a default `OnlineLogin`,
        // opening the local login, the saved servers, opening login for a chosen server, opening
        // server login with no server, and deleting a server.
        LoginDialog.Menu -> LoginMenuDialog(
            dismiss,
            { actions.onLoginOnline(OnlineLogin()) },
            { actions.onIntent(Intent.OpenLocalLogin) },
            state.servers,
            { actions.onIntent(Intent.OpenAuthServerLogin(it)) },
            { actions.onIntent(Intent.OpenAuthServerLogin()) },
            { actions.onIntent(Intent.DeleteServer(it)) }
        )
        is LoginDialog.Local -> AlertDialog(
            onDismissRequest = dismiss,
            title = { Text(text = stringResource(R.string.account_local_create_account)) },
            text = {
                Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                    // Each keystroke sends a copy of the whole `LoginUiState` with one field
                    // changed. The field shows only what comes back in `state`, so a change the
                    // view model does not apply leaves the text unchanged.
                    OutlinedTextField(
                        value = state.username,
                        onValueChange = { actions.onInputChange(state.copy(username = it)) },
                        label = Elements.usernameLabel,
                        isError = dialog.showHints,
                        singleLine = true
                    )
                    // `showHints` comes from the `Local` dialog value, not from the typed text. It
                    // both marks the field as an error and adds the hints, and changes only when a
                    // new dialog value arrives.
                    if (dialog.showHints) Singletons.invalidLocalUsernameHints()
                }
            },
            confirmButton = { TextButton(onClick = actions.onLoginLocal, content = Elements.localLoginConfirmButtonText) },
            dismissButton = { TextButton(onClick = dismiss, content = Elements.localLoginCancelButtonText) }
        )
        // Confirm stays disabled until the server URL and email contain non-blank text and the
        // password is non-empty. URL and email are trimmed before being sent, but the password is
        // neither trimmed nor passed in `OnlineLogin`; it stays in the login state.
        LoginDialog.AuthServer -> AlertDialog(
            onDismissRequest = dismiss,
            title = { Text(text = stringResource(R.string.account_add_new_server)) },
            text = {
                Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                    // The Uri and Email keyboard types only change the soft keyboard layout; this
                    // code checks the values for nothing beyond being blank.
                    OutlinedTextField(
                        value = state.serverUrl,
                        onValueChange = { actions.onInputChange(state.copy(serverUrl = it)) },
                        label = Singletons.serverUrlLabel,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
                        singleLine = true
                    )
                    OutlinedTextField(
                        value = state.email,
                        onValueChange = { actions.onInputChange(state.copy(email = it)) },
                        label = Elements.emailLabel,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                        singleLine = true
                    )
                    // `PasswordField` writes `state.password`, which the Relogin dialog also
                    // reads, so both dialogs edit one shared password value.
                    PasswordField(state, actions, Elements.passwordLabel)
                }
            },
            confirmButton = {
                TextButton(
                    enabled = state.serverUrl.isNotBlank() && state.email.isNotBlank() && state.password.isNotEmpty(),
                    onClick = { actions.onLoginOnline(OnlineLogin(state.serverUrl.trim(), state.email.trim())) },
                    content = Elements.serverLoginConfirmButtonText
                )
            },
            dismissButton = { TextButton(onClick = dismiss, content = Elements.serverLoginCancelButtonText) }
        )
        is LoginDialog.SelectProfile -> {
            // `remember(dialog)` resets the choice to the first profile whenever a different
            // `SelectProfile` value arrives. `first()` throws on an empty list, so this dialog
            // needs at least one profile.
            var selected by remember(dialog) { mutableStateOf(dialog.profiles.first()) }
            AlertDialog(
                onDismissRequest = dismiss,
                title = { Text(text = stringResource(R.string.account_other_login_select_role)) },
                text = {
                    LazyColumn {
                        // Tapping an item only changes the local choice. The view model hears of
                        // it only through `UseProfile` when confirm is pressed.
                        items(dialog.profiles) { profile ->
                            Singletons.availableProfileItem(profile, profile == selected) { selected = profile }
                        }
                    }
                },
                confirmButton = {
                    TextButton(onClick = { actions.onIntent(Intent.UseProfile(selected)) }) {
                        Text(text = stringResource(R.string.generic_confirm))
                    }
                },
                dismissButton = {
                    TextButton(onClick = dismiss) { Text(text = stringResource(R.string.generic_cancel)) }
                }
            )
        }
        is LoginDialog.Relogin -> AlertDialog(
            onDismissRequest = dismiss,
            icon = Elements.reloginIcon,
            title = { Text(text = dialog.account.username) },
            text = {
                if (dialog.login.serverUrl == null) {
                    // A null `serverUrl` means no auth server is involved. Then a message replaces
                    // the password field, and confirm works without a password; with a server URL,
                    // confirm needs a non-empty password.
                    Elements.reloginMicrosoftMessage()
                } else {
                    Column {
                        Text(text = stringResource(R.string.account_relogin_password_message))
                        PasswordField(state, actions, Elements.reloginPasswordLabel)
                    }
                }
            },
            confirmButton = {
                TextButton(
                    enabled = dialog.login.serverUrl == null || state.password.isNotEmpty(),
                    onClick = { actions.onLoginOnline(dialog.login) },
                    content = Elements.reloginButtonText
                )
            },
            dismissButton = { TextButton(onClick = dismiss, content = Elements.cancelButtonText) }
        )
    }
}

@Composable
private fun PasswordField(
    state: AccountManageViewModel.LoginUiState,
    actions: AccountActions,
    label: @Composable () -> Unit
) {
    // `PasswordVisualTransformation` only masks what is drawn; `state.password` still holds the
    // plain text.
    OutlinedTextField(
        value = state.password,
        onValueChange = { actions.onInputChange(state.copy(password = it)) },
        label = label,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        singleLine = true
    )
}

@Composable
private fun OperationDialogs(state: AccountManageViewModel.OperationUiState, actions: AccountActions) {
    val dismiss = { actions.onIntent(Intent.Dismiss) }
    val context = LocalContext.current
    // The error text is resolved with the current context because `getErrCaughtMessage` returns an
    // `AndroidStringText`, which needs a context to become a string.
    when (val operation = state.operation) {
        Operation.None -> {}
        // `onDismissRequest` is empty and the dialog has no button, so the user cannot close the
        // progress dialog. It disappears only when the operation state changes.
        Operation.Running -> AlertDialog(
            onDismissRequest = {},
            title = { Text(text = stringResource(R.string.account_logging_in)) },
            text = {
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            },
            confirmButton = {}
        )
        is Operation.Delete -> AlertDialog(
            onDismissRequest = dismiss,
            icon = Elements.deleteIcon,
            title = { Text(text = stringResource(R.string.generic_delete)) },
            text = { Text(text = operation.account.username) },
            confirmButton = {
                TextButton(onClick = { actions.onIntent(Intent.ConfirmDelete(operation.account)) }, content = Elements.deleteConfirmButtonText)
            },
            dismissButton = { TextButton(onClick = dismiss, content = Elements.deleteCancelButtonText) }
        )
        is Operation.EditUuid -> {
            // Keyed on the account, so the text resets to the stored `profileId` when another
            // account is edited. It survives recompositions and a new `EditUuid` for the same
            // account, such as one with `invalid` set.
            var uuid by remember(operation.account) { mutableStateOf(operation.account.profileId) }
            AlertDialog(
                onDismissRequest = dismiss,
                title = { Text(text = operation.account.username) },
                text = {
                    Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                        // The typed UUID stays local until confirm sends `SaveUuid`, and the error
                        // text appears only while the view model sets `invalid`. The copy button
                        // copies the typed text, not the stored one. Any exception from `copyText`
                        // goes to `onErr` instead of propagating.
                        OutlinedTextField(
                            value = uuid,
                            onValueChange = { uuid = it },
                            label = Elements.localUuidLabel,
                            isError = operation.invalid,
                            supportingText = if (operation.invalid) {
                                { Text(text = stringResource(R.string.account_local_uuid_invalid)) }
                            } else null,
                            trailingIcon = {
                                IconButton(
                                    onClick = { runCatching { copyText(context, uuid) }.onFailure(actions.onErr) },
                                    content = Elements.copyUuidIcon
                                )
                            },
                            singleLine = true
                        )
                        Elements.localUuidTips()
                    }
                },
                confirmButton = {
                    TextButton(onClick = { actions.onIntent(Intent.SaveUuid(operation.account, uuid)) }) {
                        Text(text = stringResource(R.string.generic_confirm))
                    }
                },
                dismissButton = {
                    TextButton(onClick = dismiss) { Text(text = stringResource(R.string.generic_cancel)) }
                }
            )
        }
        is Operation.Error -> AlertDialog(
            onDismissRequest = dismiss,
            title = { Text(text = stringResource(R.string.generic_error)) },
            text = { Text(text = actions.getErrCaughtMessage(operation.throwable).get(context)) },
            confirmButton = { TextButton(onClick = dismiss, content = Elements.closeButtonText) }
        )
    }
}

/**
 * Replaces the clipboard content with a plain-text clip labelled UUID, then shows a short toast.
 * The cast throws if the clipboard service is missing, which the caller's `runCatching` catches.
 */
private fun copyText(context: Context, text: String) {
    (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("UUID", text))
    Toast.makeText(context, R.string.generic_copied, Toast.LENGTH_SHORT).show()
}
