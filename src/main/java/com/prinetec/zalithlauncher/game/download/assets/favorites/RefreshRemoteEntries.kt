/*
 * Refreshes every entry of a snapshot of the stored favorites concurrently, with all children
 * sharing one semaphore that bounds parallel refreshes.
 */
package com.prinetec.zalithlauncher.game.download.assets.favorites

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore

/**
 * 并发刷新所有已收藏的项目
 */
internal suspend fun refreshRemoteEntries(): Unit = coroutineScope {
    // toList copies the current entries, so the launched refreshes work from a fixed list.
    val favorites = FavoriteProjectsRepository.projects.values.toList()
    if (favorites.isEmpty()) return@coroutineScope

    // 最多同时刷新 8 个项目
    val semaphore = Semaphore(permits = 8)
    // One async child is started per entry. Inside coroutineScope, a failing child cancels its
    // siblings and awaitAll rethrows.
    favorites.map { entry ->
        async { refreshEntryLimited(semaphore, entry) }
    }.awaitAll()
}
