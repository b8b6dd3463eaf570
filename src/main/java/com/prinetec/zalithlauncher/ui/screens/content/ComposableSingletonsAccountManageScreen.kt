package com.prinetec.zalithlauncher.ui.screens.content

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.MaterialExpressiveTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.account.auth_server.models.AuthResult
import com.prinetec.zalithlauncher.ui.AndroidStringText
import com.prinetec.zalithlauncher.ui.components.MarqueeText
import com.prinetec.zalithlauncher.ui.components.SimpleListItem
import com.prinetec.zalithlauncher.viewmodel.AccountManageViewModel

/**
 * Shared composable lambdas used by the account management screen.
 */
internal object ComposableSingletonsAccountManageScreen {

    /**
     * Label of the "add new account" button
     */
    internal val addNewAccountButtonText: @Composable RowScope.() -> Unit = {
        MarqueeText(
            text = stringResource(R.string.account_add_new_account)
        )
    }

    /**
     * Hints explaining why a local account user name is invalid
     */
    internal val invalidLocalUsernameHints: @Composable () -> Unit = {
        Text(stringResource(R.string.account_supporting_username_invalid_local_message_hint1))
        Spacer(modifier = Modifier.height(4.dp))
        Text(stringResource(R.string.account_supporting_username_invalid_local_message_hint2), fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(4.dp))
        Text(stringResource(R.string.account_supporting_username_invalid_local_message_hint3))
        Text(stringResource(R.string.account_supporting_username_invalid_local_message_hint4))
        Spacer(modifier = Modifier.height(4.dp))
        Text(stringResource(R.string.account_supporting_username_invalid_local_message_hint5), fontWeight = FontWeight.Bold)
    }

    /**
     * List item for one of the available profiles
     */
    internal val availableProfileItem: @Composable (AuthResult.AvailableProfiles, Boolean, () -> Unit) -> Unit =
        { profile: AuthResult.AvailableProfiles, selected: Boolean, onClick: () -> Unit, ->
            val availableProfileName = profile.name
            SimpleListItem(
                modifier = Modifier.fillMaxWidth(),
                selected = selected,
                text = availableProfileName,
                onClick = onClick
            )
        }

    /**
     * Label of the server url field
     */
    internal val serverUrlLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.account_label_server_url))
    }

    /**
     * Preview content with empty states and no-op actions
     */
    internal val previewContent: @Composable () -> Unit = {
        AccountManageContent(
            isAtBottomBar = true,
            loginState = AccountManageViewModel.LoginUiState(),
            profileState = AccountManageViewModel.ProfileUiState(),
            operationState = AccountManageViewModel.OperationUiState(),
            actions = AccountActions(
                onIntent = {},
                onInputChange = {},
                onLoginLocal = {},
                onLoginOnline = {},
                isThirdPartyLogin = { false },
                getErrCaughtMessage = { AndroidStringText.Text("") },
                onErr = {},
            )
        )
    }

    /**
     * Wraps the preview content in a Surface so it gets the theme's surface background and a
     * matching content colour. Without it, text in the preview would be drawn over no background
     * at all.
     */
    internal val previewSurface: @Composable () -> Unit = {
        Surface(content = previewContent)
    }

    /**
     * Outermost layer of the preview stack (theme, then previewSurface, then
     * previewContent). The theme must enclose the Surface, because the Surface reads its
     * colours from the theme; nested the other way, those colours would come from the default
     * theme instead. The opt-in is needed because MaterialExpressiveTheme is an experimental
     * Material 3 API.
     */
    @OptIn(ExperimentalMaterial3ExpressiveApi::class)
    internal val preview: @Composable () -> Unit = {
        MaterialExpressiveTheme(content = previewSurface)
    }
}
