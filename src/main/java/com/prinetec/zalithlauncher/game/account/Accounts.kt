package com.prinetec.zalithlauncher.game.account

import com.prinetec.zalithlauncher.path.PathManager
import com.prinetec.zalithlauncher.setting.launcherMMKV
import com.prinetec.zalithlauncher.utils.GSON
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import java.io.File
import java.util.UUID

/** The UUID that offline (local) play gives the player [name]. */
fun getUUIDFromUserName(name: String): UUID =
    UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray(Charsets.UTF_8))

/** The stored form of a profile UUID: 32 hex digits, no dashes. */
fun accountUUID(uuid: UUID): String = uuid.toString().replace("-", "")

/** A local (offline) account; [uniqueId] names its file. */
data class Account(
    val uniqueId: String = UUID.randomUUID().toString(),
    val username: String = "",
    val profileId: String = ""
)

/** Accounts kept as one JSON file each in [PathManager.DIR_ACCOUNTS]; the current one in the launcher store. */
object AccountsManager {
    private const val KEY_CURRENT = "current_account"

    private val _accounts = MutableStateFlow<List<Account>>(emptyList())
    val accounts: StateFlow<List<Account>> = _accounts.asStateFlow()

    private val _currentAccount = MutableStateFlow<Account?>(null)
    val currentAccount: StateFlow<Account?> = _currentAccount.asStateFlow()

    private fun fileOf(account: Account) = File(PathManager.DIR_ACCOUNTS, "${account.uniqueId}.json")

    /** Reads the accounts folder again. */
    @Synchronized
    fun reload() {
        val list = PathManager.DIR_ACCOUNTS.listFiles { f -> f.extension == "json" }.orEmpty()
            .mapNotNull { runCatching { GSON.fromJson(it.readText(), Account::class.java) }.getOrNull() }
            .sortedBy { it.username.lowercase() }
        _accounts.value = list
        val currentId = launcherMMKV().getString(KEY_CURRENT, null)
        _currentAccount.value = list.firstOrNull { it.uniqueId == currentId } ?: list.firstOrNull()
    }

    @Synchronized
    private fun write(account: Account) {
        PathManager.DIR_ACCOUNTS.mkdirs()
        fileOf(account).writeText(GSON.toJson(account))
        reload()
    }

    /** Adds a local account named [name]; its profile id is the offline one unless given. */
    fun addLocalAccount(name: String, profileId: String = accountUUID(getUUIDFromUserName(name))): Account =
        Account(username = name, profileId = profileId).also { write(it) }

    /** Makes sure a local account [name] exists (with [profileId]); it becomes current when none was chosen. */
    suspend fun ensureDefaultLocalAccount(name: String, profileId: String): Account = withContext(Dispatchers.IO) {
        reload()
        val account = _accounts.value.firstOrNull { it.username == name } ?: addLocalAccount(name, profileId)
        if (launcherMMKV().getString(KEY_CURRENT, null) == null) setCurrentAccount(account)
        account
    }

    fun setCurrentAccount(account: Account) {
        launcherMMKV().putString(KEY_CURRENT, account.uniqueId)
        reload()
    }

    fun deleteAccount(account: Account) {
        fileOf(account).delete()
        reload()
    }

    /** Sets the profile UUID of a local account. */
    fun changeProfileId(account: Account, profileId: String) {
        write(account.copy(profileId = profileId))
    }
}
