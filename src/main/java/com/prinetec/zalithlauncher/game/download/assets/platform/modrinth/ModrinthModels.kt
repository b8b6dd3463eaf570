/*
 * Decodes Modrinth's JSON into the launcher's platform types: search answers and their hits, a
 * single project, and a project's versions. ModrinthSearchResult turns its offset, limit and total
 * into an AssetsPage, and it can reorder its hits for a Chinese query. ModrinthProject reports its
 * class from project_type. ModrinthVersion reduces itself to a PlatformVersion with one file, its
 * SHA-1 and the required dependencies.
 */
package com.prinetec.zalithlauncher.game.download.assets.platform.modrinth

import com.prinetec.zalithlauncher.game.download.assets.platform.Platform
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformProject
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformSearchData
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformSearchResult
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformVersion
import com.prinetec.zalithlauncher.game.download.assets.platform.ReleaseType
import com.prinetec.zalithlauncher.game.download.assets.platform.searchRankWithChineseBias
import com.prinetec.zalithlauncher.game.download.assets.utils.getTranslations
import com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements.AssetsPage
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Modrinth's search answer; property names are the JSON keys. */
@Serializable
class ModrinthSearchResult(
    val hits: List<ModrinthSearchHit>,
    val offset: Int,
    val limit: Int,
    @SerialName("total_hits") val totalHits: Int
) : PlatformSearchResult {
    override fun getAssetsPage(classes: PlatformClasses): AssetsPage {
        // A limit of 0 is raised to 1 so the divisions below never divide by zero.
        val pageSize = limit.coerceAtLeast(1)
        // With offset 40, limit 20 and 45 total hits, currentPage is 3 and totalPages is (45 + 19)
        // / 20 = 3; 40 + 5 >= 45 marks it as the last page. Each hit is paired with its
        // translation by slug, or with null.
        return AssetsPage(
            currentPage = offset / pageSize + 1,
            offset = offset,
            totalPages = (totalHits + pageSize - 1) / pageSize,
            isLastPage = offset + hits.size >= totalHits,
            assets = hits.map { it to classes.getTranslations().getModBySlugId(it.slug) }
        )
    }

    /**
     * Only this page's hits are reordered. offset, limit and totalHits are kept, so paging is
     * unchanged.
     */
    override fun processChineseSearchResults(searchFilter: String, classes: PlatformClasses): PlatformSearchResult =
        ModrinthSearchResult(searchRankWithChineseBias(hits, searchFilter, classes) { it.slug }, offset, limit, totalHits)
}

@Serializable
class ModrinthSearchHit(
    @SerialName("project_id") override val projectId: String,
    override val slug: String,
    override val title: String,
    @SerialName("description") override val summary: String = "",
    override val author: String? = null
) : PlatformSearchData {
    override fun platform() = Platform.MODRINTH
}

@Serializable
class ModrinthProject(
    @SerialName("id") override val projectId: String,
    override val slug: String,
    override val title: String,
    @SerialName("description") override val summary: String = "",
    @SerialName("project_type") val projectType: String? = null
) : PlatformProject {
    /**
     * The project answer decoded here carries no author.
     */
    override val author: String? get() = null
    override fun platform() = Platform.MODRINTH
    /**
     * This is null for a type with no PlatformClasses; toFavoriteProject then keeps the class it
     * was given.
     */
    override fun projectClasses() = PlatformClasses.fromModrinth(projectType)
}

@Serializable
class ModrinthVersion(
    val id: String,
    @SerialName("project_id") val projectId: String,
    val name: String,
    @SerialName("game_versions") val gameVersions: List<String> = emptyList(),
    val loaders: List<String> = emptyList(),
    @SerialName("version_type") val versionType: String = "release",
    val files: List<File>,
    val dependencies: List<Dependency> = emptyList()
) {
    @Serializable
    class File(val url: String, val filename: String, val primary: Boolean = false, val hashes: Map<String, String> = emptyMap())

    @Serializable
    class Dependency(
        @SerialName("project_id") val projectId: String? = null,
        @SerialName("dependency_type") val dependencyType: String
    )

    fun toPlatformVersion(): PlatformVersion {
        /**
         * The primary file is taken, or else the first one; a version with no files makes first()
         * throw.
         */
        val file = files.firstOrNull { it.primary } ?: files.first()
        /**
         * sha1 is null when the hashes map has no sha1 entry. An unknown version_type counts as a
         * release. Only required dependencies that name a project_id are kept, and loaders pass
         * through as Modrinth lists them.
         */
        return PlatformVersion(
            platform = Platform.MODRINTH,
            projectId = projectId,
            versionId = id,
            title = name,
            fileName = file.filename,
            url = file.url,
            sha1 = file.hashes["sha1"],
            gameVersions = gameVersions,
            loaders = loaders,
            releaseType = when (versionType) { "beta" -> ReleaseType.BETA; "alpha" -> ReleaseType.ALPHA; else -> ReleaseType.RELEASE },
            dependencies = dependencies.filter { it.dependencyType == "required" }.mapNotNull { it.projectId }
        )
    }
}
