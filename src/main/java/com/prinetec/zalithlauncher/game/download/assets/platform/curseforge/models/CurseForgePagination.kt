package com.prinetec.zalithlauncher.game.download.assets.platform.curseforge.models

import kotlinx.serialization.Serializable

/**
 * Property names double as the JSON keys for kotlinx.serialization, so renaming any of them breaks
 * parsing.
 */
@Serializable
class CurseForgePagination(
    /**
     * The page offset of the results: pageSize * pageIndex
     */
    val index: Int,
    /**
     * The maximum amount of results per page; maxPageSize on request
     */
    val pageSize: Int,
    /**
     * The amount of results returned; if less than pageSize then end of pages
     */
    val resultCount: Int,
    /**
     * The total amount of results in the request
     */
    val totalCount: Long
)
