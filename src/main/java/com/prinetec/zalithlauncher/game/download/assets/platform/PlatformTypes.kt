package com.prinetec.zalithlauncher.game.download.assets.platform

import com.prinetec.zalithlauncher.game.download.assets.favorites.FavoriteProject
import com.prinetec.zalithlauncher.game.download.assets.utils.getTranslations
import com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements.AssetsPage

/**
 * One project as a platform's search lists it.
 */
interface PlatformSearchData {
    fun platform(): Platform
    val projectId: String
    val slug: String
    val title: String
    val summary: String
    val author: String?

    /** The favourite stored for this project, followed now, filed under [classes]. */
    fun toFavoriteProject(classes: PlatformClasses): FavoriteProject =
        FavoriteProject(projectId, classes, title, summary, slug, System.currentTimeMillis())
}

/**
 * A project as its own page on the platform describes it.
 */
interface PlatformProject : PlatformSearchData {
    /** The project's own class, when the platform tells it. */
    fun projectClasses(): PlatformClasses?

    override fun toFavoriteProject(classes: PlatformClasses): FavoriteProject =
        super.toFavoriteProject(projectClasses() ?: classes)
}

/**
 * One page of a platform's search.
 */
interface PlatformSearchResult {
    fun getAssetsPage(classes: PlatformClasses): AssetsPage

    /** The same result ranked for a Chinese [searchFilter] by the translated names. */
    fun processChineseSearchResults(searchFilter: String, classes: PlatformClasses): PlatformSearchResult
}

enum class ReleaseType { RELEASE, BETA, ALPHA }

/**
 * One downloadable file of a project. [dependencies] are the projects it requires.
 */
data class PlatformVersion(
    val platform: Platform,
    val projectId: String,
    val versionId: String,
    val title: String,
    val fileName: String,
    val url: String,
    val sha1: String?,
    val gameVersions: List<String>,
    val loaders: List<String>,
    val releaseType: ReleaseType,
    val dependencies: List<String>
)

fun String.containsChinese(): Boolean = any { it in '\u4e00'..'\u9fff' }

/**
 * Ranks [data] for [searchFilter] when it holds Chinese: entries whose translated name equals it
 * come first, then those starting with it, then those containing it; the platform's order stays
 * within each rank. Other filters leave [data] as it is.
 */
fun <T> searchRankWithChineseBias(
    data: List<T>,
    searchFilter: String,
    classes: PlatformClasses,
    slugOf: (T) -> String
): List<T> {
    val filter = searchFilter.trim()
    if (!filter.containsChinese()) return data
    val translations = classes.getTranslations()
    return data.sortedBy { item ->
        val name = translations.getModBySlugId(slugOf(item))?.name
        when {
            name == null -> 3
            name == filter -> 0
            name.startsWith(filter) -> 1
            name.contains(filter) -> 2
            else -> 3
        }
    }
}
