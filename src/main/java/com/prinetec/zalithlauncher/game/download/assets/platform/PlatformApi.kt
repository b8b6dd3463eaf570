package com.prinetec.zalithlauncher.game.download.assets.platform

import com.prinetec.zalithlauncher.game.download.assets.platform.curseforge.CurseForgeApi
import com.prinetec.zalithlauncher.game.download.assets.platform.modrinth.ModrinthApi
import com.prinetec.zalithlauncher.game.download.assets.utils.getTranslations
import com.prinetec.zalithlauncher.path.GLOBAL_CLIENT
import com.prinetec.zalithlauncher.path.GLOBAL_JSON
import com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements.AssetsPage
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import java.io.IOException

/** GETs [url] and decodes its JSON; an answer other than 2xx throws. */
internal suspend inline fun <reified T> getJson(url: String, crossinline block: HttpRequestBuilder.() -> Unit = {}): T {
    val response = GLOBAL_CLIENT.get(url) { block() }
    if (!response.status.isSuccess()) throw IOException("HTTP ${response.status.value} for $url")
    return GLOBAL_JSON.decodeFromString(response.bodyAsText())
}

/**
 * Page [page] (0-based) of [platform]'s projects of [classes] that match [searchFilter]. A Chinese
 * filter is searched by the slug of the translated name it matches, and the hits are re-ranked by
 * their translated names.
 */
suspend fun searchAssets(
    platform: Platform,
    classes: PlatformClasses,
    searchFilter: String,
    page: Int,
    pageSize: Int = 20
): AssetsPage {
    val chinese = searchFilter.containsChinese()
    val query = if (chinese) {
        classes.getTranslations().findByName(searchFilter.trim())?.slug?.replace('-', ' ') ?: searchFilter
    } else searchFilter
    val result = when (platform) {
        Platform.CURSEFORGE -> CurseForgeApi.search(classes, query, page * pageSize, pageSize)
        Platform.MODRINTH -> ModrinthApi.search(classes, query, page * pageSize, pageSize)
    }
    return (if (chinese) result.processChineseSearchResults(searchFilter, classes) else result).getAssetsPage(classes)
}

suspend fun getProject(platform: Platform, projectId: String): PlatformProject = when (platform) {
    Platform.CURSEFORGE -> CurseForgeApi.getProject(projectId)
    Platform.MODRINTH -> ModrinthApi.getProject(projectId)
}

/** The project's files, newest first. */
suspend fun getProjectVersions(platform: Platform, projectId: String): List<PlatformVersion> = when (platform) {
    Platform.CURSEFORGE -> CurseForgeApi.getFiles(projectId)
    Platform.MODRINTH -> ModrinthApi.getVersions(projectId)
}

/**
 * For each project that [version] requires, its newest file for one of the same game versions,
 * one for the same loader first. Projects without such a file are left out.
 */
suspend fun getDependencies(version: PlatformVersion): List<PlatformVersion> =
    version.dependencies.mapNotNull { projectId ->
        val candidates = getProjectVersions(version.platform, projectId)
            .filter { dep -> dep.gameVersions.any { it in version.gameVersions } }
        candidates.firstOrNull { dep -> dep.loaders.any { it in version.loaders } } ?: candidates.firstOrNull()
    }
