/*
 * Returns the repository's readAll map of favorite entries, keyed by favorite key.
 */
package com.prinetec.zalithlauncher.game.download.assets.favorites

internal fun loadLatestFavorites(): Map<FavoriteKey, FavoriteEntry> =
    FavoriteProjectsRepository.readAll()
