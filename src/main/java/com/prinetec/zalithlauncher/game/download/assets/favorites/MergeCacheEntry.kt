/*
 * Stores a merged favorite in the remote project's platform store under the merged project's ID.
 * The remote project supplies only the platform.
 */
package com.prinetec.zalithlauncher.game.download.assets.favorites

import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformProject

internal fun mergeCacheEntry(remote: PlatformProject, merged: FavoriteProject): Boolean {
    return favoritesMMKV(remote.platform()).encode(merged.projectId, merged)
}
