/*
 * Checks how a CurseForge search result becomes a page of assets. It covers which projects are
 * kept, how page numbers follow the pagination, and how a Chinese query reorders the results.
 */
package com.prinetec.zalithlauncher.game.download.assets

import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses
import com.prinetec.zalithlauncher.game.download.assets.platform.curseforge.CurseForgeSearchResult
import com.prinetec.zalithlauncher.game.download.assets.platform.curseforge.models.CurseForgeData
import com.prinetec.zalithlauncher.game.download.assets.platform.curseforge.models.CurseForgePagination
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DownloadCurseForgeResultTest {
    /**
     * status defaults to 4, the value the tests keep. The tests use 5 and 1 for projects that are
     * dropped.
     */
    private fun project(id: Int, slug: String, status: Int = 4) = CurseForgeData(id, slug, slug, status = status)

    private fun result(index: Int, resultCount: Int, totalCount: Long, vararg data: CurseForgeData) =
        CurseForgeSearchResult(arrayOf(*data), CurseForgePagination(index, 20, resultCount, totalCount))

    @Test
    fun unapprovedAreDroppedAndPagesFollowThePagination() {
        val last = result(40, 20, 60, project(1, "a"), project(2, "b", status = 5), project(3, "c")).getAssetsPage(PlatformClasses.MOD)
        assertEquals(listOf("a", "c"), last.assets.map { it.first.slug })
        // index 40 with pageSize 20 is page 40 / 20 + 1 = 3. 60 results make 60 / 20 = 3 pages, so
        // this page is the last.
        assertEquals(listOf(3, 40, 3, 1), listOf(last.currentPage, last.offset, last.totalPages, if (last.isLastPage) 1 else 0))

        val first = result(0, 20, 45).getAssetsPage(PlatformClasses.MOD)
        // 45 results round up to 3 pages of 20, so page 1 is not the last.
        assertEquals(listOf(1, 3, 0), listOf(first.currentPage, first.totalPages, if (first.isLastPage) 1 else 0))
        // A page shorter than pageSize is the last, whatever totalCount says.
        assertEquals(true, result(20, 5, 45).getAssetsPage(PlatformClasses.MOD).isLastPage)
    }

    @Test
    fun aChineseQueryRanksByTranslatedNames() {
        val ranked = result(0, 4, 4, project(1, "lithium"), project(2, "jei"), project(3, "sodium"), project(4, "x", status = 1))
            .processChineseSearchResults("钠", PlatformClasses.MOD)
            .getAssetsPage(PlatformClasses.MOD)
        // The project whose translated name matches the query comes first, and the rest keep their
        // order. The status 1 project is dropped.
        assertEquals(listOf("sodium", "lithium", "jei"), ranked.assets.map { it.first.slug })
        assertEquals("钠", ranked.assets.first().second?.name)
        // A query without Chinese keeps the platform's order.
        val kept = result(0, 2, 2, project(1, "lithium"), project(3, "sodium"))
            .processChineseSearchResults("sod", PlatformClasses.MOD).getAssetsPage(PlatformClasses.MOD)
        assertEquals(listOf("lithium", "sodium"), kept.assets.map { it.first.slug })
    }
}
