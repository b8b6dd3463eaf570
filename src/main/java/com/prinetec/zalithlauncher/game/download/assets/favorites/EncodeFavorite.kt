/*
 * Writes a favorite project into its platform's favorites store under the project's ID, returning
 * the encode call's Boolean result.
 */
package com.prinetec.zalithlauncher.game.download.assets.favorites

import com.prinetec.zalithlauncher.game.download.assets.platform.Platform

internal fun encodeFavorite(platform: Platform, project: FavoriteProject): Boolean {
    return favoritesMMKV(platform).encode(project.projectId, project)
}
