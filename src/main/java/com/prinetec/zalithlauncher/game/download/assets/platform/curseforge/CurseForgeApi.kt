/*
 * Wraps the three CurseForge calls the launcher makes: a class-filtered search, one project, and a
 * project's complete file list. Each goes through getJson, so a non-2xx answer throws, and each
 * sends the key header. Search answers decode straight into CurseForgeSearchResult. Project
 * answers come inside a `data` wrapper that Single strips. File lists are gathered page by page,
 * then turned into PlatformVersions.
 */
package com.prinetec.zalithlauncher.game.download.assets.platform.curseforge

import com.prinetec.zalithlauncher.BuildKeys
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformVersion
import com.prinetec.zalithlauncher.game.download.assets.platform.curseforge.models.CurseForgeData
import com.prinetec.zalithlauncher.game.download.assets.platform.curseforge.models.CurseForgeFile
import com.prinetec.zalithlauncher.game.download.assets.platform.curseforge.models.CurseForgePagination
import com.prinetec.zalithlauncher.game.download.assets.platform.getJson
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import kotlinx.serialization.Serializable

/** CurseForge's API (game 432 is the game this launcher runs). */
object CurseForgeApi {
    private const val API = "https://api.curseforge.com/v1"

    /**
     * CurseForge puts every answer under `data`, and this generic holder lets getProject unwrap
     * it.
     */
    @Serializable
    private class Single<T>(val data: T)

    /**
     * The pagination's totalCount is what tells getFiles to stop.
     */
    @Serializable
    private class Files(val data: List<CurseForgeFile>, val pagination: CurseForgePagination)

    suspend fun search(classes: PlatformClasses, query: String, index: Int, pageSize: Int): CurseForgeSearchResult =
        getJson("$API/mods/search") {
            header("x-api-key", BuildKeys.CURSEFORGE_API)
            parameter("gameId", 432)
            parameter("classId", classes.curseforgeClassId)
            parameter("searchFilter", query)
            parameter("sortField", 2) // popularity
            parameter("sortOrder", "desc")
            /**
             * index counts items, not pages; searchAssets passes page * pageSize.
             */
            parameter("index", index)
            parameter("pageSize", pageSize)
        }

    suspend fun getProject(projectId: String): CurseForgeData =
        getJson<Single<CurseForgeData>>("$API/mods/$projectId") { header("x-api-key", BuildKeys.CURSEFORGE_API) }.data

    /** Every file of the project, newest first as the API lists them, page after page. */
    suspend fun getFiles(projectId: String): List<PlatformVersion> {
        val files = ArrayList<CurseForgeFile>()
        do {
            val page = getJson<Files>("$API/mods/$projectId/files") {
                header("x-api-key", BuildKeys.CURSEFORGE_API)
                // Each page starts right after the files already collected.
                parameter("index", files.size)
                parameter("pageSize", 50)
            }
            files += page.data
        } while (page.data.isNotEmpty() && files.size < page.pagination.totalCount)
        return files.map { it.toPlatformVersion() }
    }
}
