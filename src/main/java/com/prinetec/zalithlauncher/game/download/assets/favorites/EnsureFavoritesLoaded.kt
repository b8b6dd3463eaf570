/*
 * Suspends until the favorites repository reports loaded, by delegating to its ensureLoaded.
 */
package com.prinetec.zalithlauncher.game.download.assets.favorites

internal suspend fun ensureFavoritesLoaded() {
    FavoriteProjectsRepository.ensureLoaded()
}
