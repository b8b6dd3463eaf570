/*
 * Turns a platform project into a favorite using the supplied default classes. It then suspends
 * while the repository saves the favorite for the platform reported by that project.
 */
package com.prinetec.zalithlauncher.game.download.assets.favorites

import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformProject

/**
 * 将项目数据转换为收藏项目并保存
 */
internal suspend fun saveProjectFavorite(
    project: PlatformProject,
    defaultClasses: PlatformClasses
) {
    val platform = project.platform()
    val favoriteProject = project.toFavoriteProject(defaultClasses)
    FavoriteProjectsRepository.saveFavorite(platform, favoriteProject)
}
