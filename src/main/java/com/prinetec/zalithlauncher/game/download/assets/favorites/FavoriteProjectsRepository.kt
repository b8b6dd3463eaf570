package com.prinetec.zalithlauncher.game.download.assets.favorites

import com.prinetec.zalithlauncher.game.download.assets.platform.Platform
import com.prinetec.zalithlauncher.game.download.assets.platform.getProject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * The followed projects of both platforms: kept in their MMKV stores, held in memory once loaded.
 */
object FavoriteProjectsRepository {
    private val _favorites = MutableStateFlow<Map<FavoriteKey, FavoriteEntry>>(emptyMap())
    val favorites: StateFlow<Map<FavoriteKey, FavoriteEntry>> = _favorites.asStateFlow()

    /** The in-memory favourites (empty until loaded). */
    val projects: Map<FavoriteKey, FavoriteEntry> get() = _favorites.value

    @Volatile
    private var loaded = false

    suspend fun ensureLoaded() {
        if (!loaded) reload()
    }

    /** Every favourite as the stores hold it now. */
    fun readAll(): Map<FavoriteKey, FavoriteEntry> = Platform.entries.flatMap { platform ->
        val store = favoritesMMKV(platform)
        store.allKeys().mapNotNull { id ->
            store.decodeParcelable(id, FavoriteProject::class.java)?.let { FavoriteEntry(FavoriteKey(platform, id), it) }
        }
    }.associateBy { it.key }

    private suspend fun reload() = withContext(Dispatchers.IO) {
        _favorites.value = loadLatestFavorites()
        loaded = true
    }

    suspend fun saveFavorite(platform: Platform, project: FavoriteProject) {
        withContext(Dispatchers.IO) { encodeFavorite(platform, project) }
        reload()
    }

    suspend fun removeFavorite(platform: Platform, projectId: String) {
        withContext(Dispatchers.IO) { removeFavoriteEntry(platform, projectId) }
        reload()
    }

    /** Fetches the project again and stores its current data, keeping when it was followed. */
    suspend fun refreshEntry(entry: FavoriteEntry) {
        val remote = getProject(entry.key.platform, entry.key.projectId)
        val merged = remote.toFavoriteProject(entry.project.classes).copy(followedAt = entry.project.followedAt)
        withContext(Dispatchers.IO) { mergeCacheEntry(remote, merged) }
        _favorites.update { it + (entry.key to FavoriteEntry(entry.key, merged)) }
    }
}
