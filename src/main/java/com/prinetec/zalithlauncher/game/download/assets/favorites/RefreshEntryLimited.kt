/*
 * Runs one repository refresh of a favorite entry while holding a permit of the given semaphore.
 * withPermit releases the permit even if the refresh throws.
 */
package com.prinetec.zalithlauncher.game.download.assets.favorites

import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

internal suspend fun refreshEntryLimited(
    semaphore: Semaphore,
    entry: FavoriteEntry
) {
    semaphore.withPermit {
        FavoriteProjectsRepository.refreshEntry(entry)
    }
}
