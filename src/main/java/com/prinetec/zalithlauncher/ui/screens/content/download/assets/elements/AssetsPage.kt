package com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements

import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformSearchData
import com.prinetec.zalithlauncher.game.download.assets.utils.ModTranslation

/**
 * One page of search results: its 1-based number, the offset of its first result, how many pages
 * there are, whether no page follows, and each project with its translated name (if any).
 */
class AssetsPage(
    val currentPage: Int,
    val offset: Int,
    val totalPages: Int,
    val isLastPage: Boolean,
    val assets: List<Pair<PlatformSearchData, ModTranslation?>>
)
