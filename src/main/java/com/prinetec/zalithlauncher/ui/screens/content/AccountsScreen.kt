/*
 * Connects the account management UI to one AccountManageViewModel. Its login, profile and
 * operation flows are collected as state, and its handlers are bundled into AccountActions. Both
 * go to AccountManageContent, together with a layout flag taken from the available width.
 */
package com.prinetec.zalithlauncher.ui.screens.content

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.prinetec.zalithlauncher.viewmodel.AccountManageViewModel

/** The accounts screen of the main screen: [AccountManageContent] driven by [AccountManageViewModel]. */
@Composable
fun AccountsScreen() {
    // The factory lambda runs only when the current ViewModelStoreOwner has no such ViewModel yet,
    // so recompositions reuse one instance.
    val viewModel: AccountManageViewModel = viewModel { AccountManageViewModel() }
    val loginState by viewModel.loginState.collectAsStateWithLifecycle()
    val profileState by viewModel.profileState.collectAsStateWithLifecycle()
    val operationState by viewModel.operationState.collectAsStateWithLifecycle()
    // Keyed on the view model, so the same AccountActions object is kept across recompositions.
    val actions = remember(viewModel) {
        AccountActions(
            onIntent = viewModel::onIntent,
            onInputChange = viewModel::onInputChange,
            onLoginLocal = viewModel::onLoginLocal,
            onLoginOnline = viewModel::onLoginOnline,
            isThirdPartyLogin = viewModel::isThirdPartyLogin,
            getErrCaughtMessage = AccountManageViewModel::getErrCaughtMessage,
            onErr = viewModel::onErr
        )
    }
    // A width below 600dp, e.g. 411dp, sets isAtBottomBar; 600dp or more clears it.
    BoxWithConstraints {
        AccountManageContent(
            isAtBottomBar = maxWidth < 600.dp,
            loginState = loginState,
            profileState = profileState,
            operationState = operationState,
            actions = actions
        )
    }
}
