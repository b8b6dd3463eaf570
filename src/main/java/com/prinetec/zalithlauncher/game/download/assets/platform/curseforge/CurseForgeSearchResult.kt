/*
 * Wraps a deserialized CurseForge search response, holding project data plus pagination, and turns
 * it into the UI's AssetsPage. getAssetsPage drops unapproved entries, pairs each with a
 * translation found by slug, and derives page numbers from the pagination.
 * processChineseSearchResults returns a new result with filtered, re-ranked data and the same
 * pagination.
 */
package com.prinetec.zalithlauncher.game.download.assets.platform.curseforge

import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformSearchResult
import com.prinetec.zalithlauncher.game.download.assets.platform.searchRankWithChineseBias
import com.prinetec.zalithlauncher.game.download.assets.platform.curseforge.models.CurseForgeData
import com.prinetec.zalithlauncher.game.download.assets.platform.curseforge.models.CurseForgePagination
import com.prinetec.zalithlauncher.game.download.assets.platform.curseforge.models.isApproved
import com.prinetec.zalithlauncher.game.download.assets.utils.getTranslations
import com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements.AssetsPage

import kotlinx.serialization.Serializable

@Serializable
class CurseForgeSearchResult(
    private val data: Array<CurseForgeData>,
    private val pagination: CurseForgePagination
) : PlatformSearchResult {
    override fun getAssetsPage(classes: PlatformClasses): AssetsPage {
        val assets = data
            .filter { data -> data.isApproved() }
            .map { data ->
                data to classes.getTranslations().getModBySlugId(data.slug)
            }

        val pageSize = pagination.pageSize
        // Ceiling division: a totalCount of 45 with a pageSize of 20 gives (45 + 19) / 20 = 3
        // pages.
        val totalPages = (pagination.totalCount + pageSize - 1L) / pageSize

        // More pages remain only if this page came back full and items exist past index +
        // resultCount. For example, index 40 with resultCount 5 and total 45 counts as the last
        // page.
        val isLastPage =
            !(pagination.resultCount >= pagination.pageSize &&
                    pagination.index + pagination.resultCount < pagination.totalCount)

        return AssetsPage(
            currentPage = pagination.index / pageSize + 1,
            offset = pagination.index,
            totalPages = totalPages.toInt(),
            isLastPage = isLastPage,
            assets = assets
        )
    }

    override fun processChineseSearchResults(
        searchFilter: String,
        classes: PlatformClasses
    ): PlatformSearchResult {
        // Pagination is copied unchanged, so its counts still describe the unfiltered response.
        return CurseForgeSearchResult(
            data = searchRankWithChineseBias(
                data.filter { it.isApproved() },
                searchFilter,
                classes
            ) { it.slug }
                .toTypedArray(),
            pagination = pagination
        )
    }
}
