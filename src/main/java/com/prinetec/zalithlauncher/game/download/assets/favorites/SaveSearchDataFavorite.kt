/*
 * Turns platform search data into a favorite using the given classes. It then suspends while the
 * repository saves the favorite for the platform reported by that search data.
 */
package com.prinetec.zalithlauncher.game.download.assets.favorites

import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformSearchData

/**
 * 将搜索数据转换为收藏项目并保存
 */
internal suspend fun saveSearchDataFavorite(data: PlatformSearchData, classes: PlatformClasses) {
    val platform = data.platform()
    val favoriteProject = data.toFavoriteProject(classes)
    FavoriteProjectsRepository.saveFavorite(platform, favoriteProject)
}
