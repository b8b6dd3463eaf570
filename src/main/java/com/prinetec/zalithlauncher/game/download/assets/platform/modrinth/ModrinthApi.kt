/*
 * Sends Modrinth's search, project and version-list requests through getJson, so a non-2xx answer
 * throws. Unlike CurseForge, the answers are not wrapped and no key header is sent.
 */
package com.prinetec.zalithlauncher.game.download.assets.platform.modrinth

import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformVersion
import com.prinetec.zalithlauncher.game.download.assets.platform.getJson
import io.ktor.client.request.parameter

/** Modrinth's API. */
object ModrinthApi {
    private const val API = "https://api.modrinth.com/v2"

    /** [classes] must have a Modrinth project type. */
    suspend fun search(classes: PlatformClasses, query: String, offset: Int, limit: Int): ModrinthSearchResult =
        getJson("$API/search") {
            parameter("query", query)
            // The single facet group limits the hits to the class's project type.
            parameter("facets", """[["project_type:${classes.modrinthType}"]]""")
            parameter("index", "relevance")
            // offset counts items: searchAssets passes page * pageSize, with limit as the page
            // size.
            parameter("offset", offset)
            parameter("limit", limit)
        }

    suspend fun getProject(projectId: String): ModrinthProject = getJson("$API/project/$projectId")

    /** Every version of the project, newest first. */
    suspend fun getVersions(projectId: String): List<PlatformVersion> =
        getJson<List<ModrinthVersion>>("$API/project/$projectId/version").map { it.toPlatformVersion() }
}
