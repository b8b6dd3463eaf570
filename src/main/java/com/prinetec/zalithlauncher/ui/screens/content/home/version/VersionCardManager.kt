package com.prinetec.zalithlauncher.ui.screens.content.home.version

import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager
import com.prinetec.zalithlauncher.setting.launcherMMKV
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.util.UUID

/** A home card as stored: its id and the name of the version it is bound to. */
@Serializable
data class VersionCardRecord(val cardId: String, val versionName: String)

/** What a card's version is now. */
sealed interface VersionCardStatus {
    data class Available(val version: Version) : VersionCardStatus
    /** The version's folder is gone. */
    data object Deleted : VersionCardStatus
    /** The folder is there but the version can't be read. */
    data object Inaccessible : VersionCardStatus
    /** The installed versions are being refreshed. */
    data object Loading : VersionCardStatus
}

/** A card record with the status of its version. */
data class VersionCardState(val record: VersionCardRecord, val status: VersionCardStatus)

/**
 * The home screen's version cards. The records are kept in the launcher's MMKV across starts; each
 * gets its status from the installed versions whenever the records or the versions change.
 */
object VersionCardManager {
    private const val KEY = "home_version_cards"

    private val records = MutableStateFlow(
        launcherMMKV().decodeString(KEY)?.let { Json.decodeFromString<List<VersionCardRecord>>(it) } ?: emptyList()
    )

    val cards: StateFlow<List<VersionCardState>> =
        combine(records, VersionsManager.versions, VersionsManager.isRefreshing) { records, versions, refreshing ->
            records.map { VersionCardState(it, statusOf(it.versionName, versions, refreshing)) }
        }.stateIn(
            CoroutineScope(SupervisorJob() + Dispatchers.Default),
            SharingStarted.Eagerly,
            records.value.map { VersionCardState(it, VersionCardStatus.Loading) }
        )

    /** Adds a card bound to the version named [versionName]. */
    fun addCard(versionName: String) {
        records.update { it + VersionCardRecord(UUID.randomUUID().toString(), versionName) }
        launcherMMKV().encode(KEY, Json.encodeToString(records.value))
    }

    private fun statusOf(name: String, versions: List<Version>, refreshing: Boolean): VersionCardStatus {
        if (refreshing) return VersionCardStatus.Loading
        val version = versions.firstOrNull { it.versionName == name }
        return when {
            !VersionsManager.isVersionExists(name) -> VersionCardStatus.Deleted
            version != null && version.isValid() -> VersionCardStatus.Available(version)
            else -> VersionCardStatus.Inaccessible
        }
    }
}
