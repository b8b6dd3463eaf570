/*
 * Removes a project's entry from its platform's favorites store and returns the SharedPreferences
 * editor that remove gives back.
 */
package com.prinetec.zalithlauncher.game.download.assets.favorites

import android.content.SharedPreferences

import com.prinetec.zalithlauncher.game.download.assets.platform.Platform

internal fun removeFavoriteEntry(platform: Platform, projectId: String): SharedPreferences.Editor {
    return favoritesMMKV(platform).remove(projectId)
}
