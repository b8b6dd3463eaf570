/*
 * Holds the accounts screen's state in three flows. loginState carries the dialog and the typed
 * fields, profileState is derived from AccountsManager's flows, and operationState tracks running
 * work, confirmations and errors. The UI sends Intent values to onIntent and calls onLoginLocal or
 * onLoginOnline. Online work goes through runOnline, which sets Running and then clears it or
 * records the error. Every account is added through AccountsManager.addLocalAccount; what makes an
 * account online is an OnlineLogin stored as JSON in launcherMMKV under a key built from its
 * uniqueId. The list of used servers is stored there too, as newline-separated text.
 */
package com.prinetec.zalithlauncher.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.account.Account
import com.prinetec.zalithlauncher.game.account.AccountsManager
import com.prinetec.zalithlauncher.game.account.AuthServerSignIn
import com.prinetec.zalithlauncher.game.account.MicrosoftSignIn
import com.prinetec.zalithlauncher.game.account.SignInRefusedException
import com.prinetec.zalithlauncher.game.account.accountUUID
import com.prinetec.zalithlauncher.game.account.auth_server.models.AuthResult
import com.prinetec.zalithlauncher.game.account.getUUIDFromUserName
import com.prinetec.zalithlauncher.setting.launcherMMKV
import com.prinetec.zalithlauncher.ui.AndroidStringText
import com.prinetec.zalithlauncher.ui.androidText
import com.prinetec.zalithlauncher.utils.GSON
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.UUID

/**
 * Drives the accounts screen: local accounts through [AccountsManager]; Microsoft and
 * authentication-server logins through their sign-in services.
 */
class AccountManageViewModel : ViewModel() {
    /** Which login dialog shows, and the text typed into the login fields. */
    data class LoginUiState(
        val dialog: LoginDialog = LoginDialog.None,
        val username: String = "",
        val serverUrl: String = "",
        val email: String = "",
        val password: String = "",
        /** Authentication servers logged into before, offered by the login menu. */
        val servers: List<String> = emptyList()
    )

    /**
     * Only one dialog shows at a time, since LoginUiState holds a single value. SelectProfile
     * carries the server and e-mail so that UseProfile can finish the login without the typed
     * fields. Relogin carries the account's stored OnlineLogin.
     */
    sealed interface LoginDialog {
        data object None : LoginDialog
        data object Menu : LoginDialog
        /** [showHints]: the typed name was refused, so the hints show. */
        data class Local(val showHints: Boolean = false) : LoginDialog
        data object AuthServer : LoginDialog
        data class SelectProfile(val serverUrl: String, val email: String, val profiles: List<AuthResult.AvailableProfiles>) : LoginDialog
        data class Relogin(val account: Account, val login: OnlineLogin) : LoginDialog
    }

    /** The accounts, the one in use, and where those that sign in online do so (by unique id). */
    data class ProfileUiState(
        val accounts: List<Account> = emptyList(),
        val current: Account? = null,
        val online: Map<String, OnlineLogin> = emptyMap()
    )

    /** What is running or asked about an account. */
    data class OperationUiState(val operation: Operation = Operation.None)

    /**
     * Running is set while a runOnline block is in flight. Error holds what the block threw, for
     * getErrCaughtMessage to turn into text.
     */
    sealed interface Operation {
        data object None : Operation
        data object Running : Operation
        data class Delete(val account: Account) : Operation
        data class EditUuid(val account: Account, val invalid: Boolean = false) : Operation
        data class Error(val throwable: Throwable) : Operation
    }

    /** Where an online account signs in: Microsoft when [serverUrl] is null, else that server. */
    data class OnlineLogin(val serverUrl: String? = null, val email: String? = null)

    /**
     * Each intent maps to one branch of onIntent. Delete only asks for confirmation; ConfirmDelete
     * is what removes the account.
     */
    sealed interface Intent {
        data object OpenLoginMenu : Intent
        data object OpenLocalLogin : Intent
        data class OpenAuthServerLogin(val serverUrl: String = "") : Intent
        data class DeleteServer(val serverUrl: String) : Intent
        data object Dismiss : Intent
        data class Select(val account: Account) : Intent
        data class Delete(val account: Account) : Intent
        data class ConfirmDelete(val account: Account) : Intent
        data class EditUuid(val account: Account) : Intent
        data class SaveUuid(val account: Account, val uuid: String) : Intent
        data class UseProfile(val profile: AuthResult.AvailableProfiles) : Intent
        data class Relogin(val account: Account) : Intent
        data class Refresh(val account: Account) : Intent
        data class ChangeSkin(val account: Account) : Intent
    }

    /**
     * loadServers runs during construction, so the saved servers are already in the first state.
     */
    private val _loginState = MutableStateFlow(LoginUiState(servers = loadServers()))
    val loginState: StateFlow<LoginUiState> = _loginState.asStateFlow()

    /**
     * Recomputed whenever either AccountsManager flow changes. online maps each uniqueId to its
     * stored login read from MMKV, skipping accounts that have none. It starts eagerly, so a value
     * exists before the screen collects it.
     */
    val profileState: StateFlow<ProfileUiState> =
        combine(AccountsManager.accounts, AccountsManager.currentAccount) { accounts, current ->
            ProfileUiState(accounts, current, accounts.mapNotNull { a -> onlineLoginOf(a)?.let { a.uniqueId to it } }.toMap())
        }
            .stateIn(viewModelScope, SharingStarted.Eagerly, ProfileUiState())

    private val _operationState = MutableStateFlow(OperationUiState())
    val operationState: StateFlow<OperationUiState> = _operationState.asStateFlow()

    /**
     * Each new view model asks AccountsManager to reload once.
     */
    init {
        AccountsManager.reload()
    }

    private fun setDialog(dialog: LoginDialog) = _loginState.update { it.copy(dialog = dialog) }
    private fun setOperation(operation: Operation) { _operationState.value = OperationUiState(operation) }

    /**
     * Replaces the whole state, including dialog and servers, so callers must copy from the
     * current loginState.
     */
    fun onInputChange(state: LoginUiState) {
        _loginState.value = state
    }

    fun onIntent(intent: Intent) {
        when (intent) {
            Intent.OpenLoginMenu -> setDialog(LoginDialog.Menu)
            // Opening the local login clears only the name; the other typed fields stay.
            Intent.OpenLocalLogin -> _loginState.update { it.copy(dialog = LoginDialog.Local(), username = "") }
            is Intent.OpenAuthServerLogin -> _loginState.update {
                it.copy(dialog = LoginDialog.AuthServer, serverUrl = intent.serverUrl, email = "", password = "")
            }
            is Intent.DeleteServer -> saveServers(_loginState.value.servers - intent.serverUrl)
            // Dismiss clears both the dialog and any operation, including a shown error. An online
            // call already running still completes afterwards.
            Intent.Dismiss -> {
                setDialog(LoginDialog.None)
                setOperation(Operation.None)
            }
            is Intent.Select -> AccountsManager.setCurrentAccount(intent.account)
            is Intent.Delete -> setOperation(Operation.Delete(intent.account))
            is Intent.ConfirmDelete -> {
                // The stored login is removed along with the account, so its MMKV key does not
                // remain.
                AccountsManager.deleteAccount(intent.account)
                launcherMMKV().remove(loginKey(intent.account))
                setOperation(Operation.None)
            }
            is Intent.EditUuid -> setOperation(Operation.EditUuid(intent.account))
            is Intent.SaveUuid -> saveUuid(intent.account, intent.uuid.trim())
            is Intent.UseProfile -> {
                // Ignored unless the profile choice dialog is open, because the server and e-mail
                // come from that dialog.
                val dialog = _loginState.value.dialog as? LoginDialog.SelectProfile ?: return
                addOnlineAccount(intent.profile, OnlineLogin(dialog.serverUrl, dialog.email))
            }
            is Intent.Relogin -> onlineLoginOf(intent.account)?.let { login ->
                _loginState.update { it.copy(dialog = LoginDialog.Relogin(intent.account, login), password = "") }
            }
            is Intent.Refresh -> onlineLoginOf(intent.account)?.let { login ->
                runOnline {
                    // A null serverUrl means Microsoft, as in OnlineLogin. Accounts without a
                    // stored login are ignored by this branch and by ChangeSkin.
                    if (login.serverUrl == null) MicrosoftSignIn.refresh(intent.account)
                    else AuthServerSignIn.refresh(login.serverUrl, intent.account)
                }
            }
            is Intent.ChangeSkin -> onlineLoginOf(intent.account)?.let { login ->
                runOnline {
                    if (login.serverUrl == null) MicrosoftSignIn.changeSkin(intent.account)
                    else AuthServerSignIn.changeSkin(login.serverUrl, intent.account)
                }
            }
        }
    }

    /** Adds a local account with the typed name; a name that is not valid is refused with the hints. */
    fun onLoginLocal() {
        // The name is trimmed before the check, so " Steve " is saved as "Steve". A refusal keeps
        // the dialog open with the hints and leaves the typed name in place.
        val name = _loginState.value.username.trim()
        if (!isValidUsername(name)) {
            setDialog(LoginDialog.Local(showHints = true))
            return
        }
        AccountsManager.addLocalAccount(name)
        setDialog(LoginDialog.None)
    }

    /**
     * Logs in online: with Microsoft when [login] names no server, else with the authentication
     * server, the e-mail (the typed one unless [login] has one) and the typed password.
     */
    fun onLoginOnline(login: OnlineLogin) {
        // A snapshot is taken before the dialog closes, so the coroutine uses these values even if
        // the fields change later.
        val state = _loginState.value
        setDialog(LoginDialog.None)
        if (login.serverUrl == null) {
            runOnline { addOnlineAccount(MicrosoftSignIn.login(), login) }
            return
        }
        val email = login.email ?: state.email
        // Moves the server to the front of the list without duplicating it: [b, a] with a gives
        // [a, b]. It is saved before the call, so the server is remembered even if the login
        // fails.
        saveServers(listOf(login.serverUrl) + (state.servers - login.serverUrl))
        runOnline {
            val result = AuthServerSignIn.authenticate(login.serverUrl, email, state.password)
            val profile = result.selectedProfile ?: result.availableProfiles.singleOrNull()
            // A profile the server picked takes priority; otherwise a single available profile is
            // used. error() throws IllegalStateException inside runOnline, so it becomes an Error
            // operation. With several profiles, the user picks one through SelectProfile and then
            // UseProfile.
            when {
                profile != null -> addOnlineAccount(profile, OnlineLogin(login.serverUrl, email))
                result.availableProfiles.isEmpty() -> error("No profile to play with.")
                else -> setDialog(LoginDialog.SelectProfile(login.serverUrl, email, result.availableProfiles))
            }
        }
    }

    /** Whether [account] signs in with an authentication server. */
    fun isThirdPartyLogin(account: Account): Boolean = onlineLoginOf(account)?.serverUrl != null

    fun onErr(throwable: Throwable) = setOperation(Operation.Error(throwable))

    /**
     * Sets Running synchronously, before launching. On success it clears the operation only if it
     * is still Running, so anything set while the call ran, such as a dismissal or a new
     * confirmation, is not overwritten.
     */
    private fun runOnline(block: suspend () -> Unit) {
        setOperation(Operation.Running)
        viewModelScope.launch {
            runCatching { block() }
                .onSuccess { if (_operationState.value.operation == Operation.Running) setOperation(Operation.None) }
                .onFailure(::onErr)
        }
    }

    /** Keeps the signed-in [profile] as an account (the same one again on a re-login) and uses it. */
    private fun addOnlineAccount(profile: AuthResult.AvailableProfiles, login: OnlineLogin) {
        // An existing account is reused only when both the profile id and the login (server and
        // e-mail) match, so logging in again reuses it. The same profile on another server, or
        // through Microsoft, becomes a separate account.
        val account = AccountsManager.accounts.value.firstOrNull { it.profileId == profile.id && onlineLoginOf(it) == login }
            ?: AccountsManager.addLocalAccount(profile.name, profile.id)
        // The login is stored before setCurrentAccount, so a profileState recomputed after that
        // call can read it.
        launcherMMKV().putString(loginKey(account), GSON.toJson(login))
        AccountsManager.setCurrentAccount(account)
        setDialog(LoginDialog.None)
    }

    /**
     * Empty text falls back to the id that getUUIDFromUserName derives from the username. Text
     * that does not parse reopens the edit with invalid set and changes nothing.
     */
    private fun saveUuid(account: Account, text: String) {
        val uuid = when {
            text.isEmpty() -> getUUIDFromUserName(account.username)
            else -> parseUuid(text)
        }
        if (uuid == null) {
            setOperation(Operation.EditUuid(account, invalid = true))
            return
        }
        AccountsManager.changeProfileId(account, accountUUID(uuid))
        setOperation(Operation.None)
    }

    /**
     * Returns null when no login is stored, which marks a plain local account.
     */
    private fun onlineLoginOf(account: Account): OnlineLogin? =
        launcherMMKV().getString(loginKey(account), null)?.let { GSON.fromJson(it, OnlineLogin::class.java) }

    private fun loginKey(account: Account) = "account_login_${account.uniqueId}"

    /**
     * The servers are stored as one newline-joined string. Blank lines are dropped, so an empty
     * stored value gives an empty list.
     */
    private fun loadServers(): List<String> =
        launcherMMKV().getString(KEY_SERVERS, null)?.lines()?.filter { it.isNotBlank() }.orEmpty()

    private fun saveServers(servers: List<String>) {
        launcherMMKV().putString(KEY_SERVERS, servers.joinToString("\n"))
        _loginState.update { it.copy(servers = servers) }
    }

    companion object {
        private const val KEY_SERVERS = "auth_servers"
        /**
         * The pattern is anchored, so the whole name must match, and only ASCII letters count.
         */
        private val USERNAME_REGEX = Regex("^[A-Za-z0-9_]{3,16}$")

        /** 3 to 16 letters, digits or underscores. */
        fun isValidUsername(name: String): Boolean = USERNAME_REGEX.matches(name)

        /** A UUID written with or without dashes; null when [text] is none. */
        fun parseUuid(text: String): UUID? = runCatching {
            // Dashes are stripped wherever they appear, so both the 36-character form and 32 bare
            // hex digits are accepted. For example, 0123456789abcdef0123456789abcdef becomes
            // 01234567-89ab-cdef-0123-456789abcdef. Any other input throws, and runCatching turns
            // that into null.
            val hex = text.replace("-", "")
            require(hex.length == 32 && hex.all { it.isDigit() || it.lowercaseChar() in 'a'..'f' })
            UUID.fromString(hex.replaceFirst(Regex("(.{8})(.{4})(.{4})(.{4})(.{12})"), "$1-$2-$3-$4-$5"))
        }.getOrNull()

        /** The message that a caught login error shows. */
        fun getErrCaughtMessage(throwable: Throwable): AndroidStringText = when (throwable) {
            is SignInRefusedException -> when (throwable.reason) {
                // Each refusal reason maps to its own string resource.
                SignInRefusedException.Reason.NOT_PURCHASED -> androidText(R.string.account_logging_not_purchased_minecraft)
                SignInRefusedException.Reason.INVALID_TOKEN -> androidText(R.string.error_unauthorized)
                // INVALID_CREDENTIALS shows the exception's own message, or an empty one if it has
                // none. SocketTimeoutException is itself an IOException, so it is tested first to
                // get its own message.
                SignInRefusedException.Reason.INVALID_CREDENTIALS -> AndroidStringText.Text(throwable.message.orEmpty())
            }
            is SocketTimeoutException -> androidText(R.string.account_logging_time_out)
            is IOException -> androidText(R.string.error_connection_failed)
            else -> AndroidStringText.Text(throwable.message ?: throwable.toString())
        }
    }
}
