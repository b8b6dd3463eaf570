// Stand-in for the calls of the CurseForge and Modrinth APIs that are more than a file: the
// searches, which filter the projects of the data folder by class and query and cut out the page
// asked for, and the project calls, whose paths are also the folders of the projects' files. The
// rest (file lists, downloads) is served from the data folder as it is. Layout in the data folder:
//   api.curseforge.com/v1/mods/<id>.json     {"data": project}
//   api.curseforge.com/v1/mods/<id>/files    {"data": [file…], "pagination": {…}}
//   api.modrinth.com/v2/project/<id>.json    project
//   api.modrinth.com/v2/project/<id>/version [version…]
package com.prinetec.standin

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import java.io.File

fun LocalServer.assetPlatformRoutes(): LocalServer = apply {
    route("api.curseforge.com/v1/mods/") { request ->
        val rest = request.path.removePrefix("/v1/mods/")
        when {
            rest == "search" -> curseForgeSearch(request)
            '/' !in rest -> jsonFile(File(dataDir, "api.curseforge.com/v1/mods/$rest.json"))
            else -> null
        }
    }
    route("api.modrinth.com/v2/") { request ->
        val rest = request.path.removePrefix("/v2/")
        when {
            rest == "search" -> modrinthSearch(request)
            rest.startsWith("project/") && rest.count { it == '/' } == 1 -> jsonFile(File(dataDir, "api.modrinth.com/v2/$rest.json"))
            else -> null
        }
    }
}

private fun jsonFile(file: File) =
    if (file.isFile) LocalServer.Response(200, file.readBytes()) else LocalServer.Response(404, """{"error":"not found"}""")

private fun projects(dir: File): List<JsonObject> = dir.listFiles { f -> f.isFile && f.name.endsWith(".json") }.orEmpty()
    .sortedBy { it.name }
    .map { Json.parseToJsonElement(it.readText()).jsonObject }

private fun JsonObject.text(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull.orEmpty()

private fun matches(query: String?, vararg texts: String) =
    query.isNullOrBlank() || texts.any { it.contains(query.trim(), ignoreCase = true) }

private fun LocalServer.curseForgeSearch(request: LocalServer.Request): LocalServer.Response {
    val classId = request.query["classId"]
    val found = projects(File(dataDir, "api.curseforge.com/v1/mods"))
        .map { it["data"]!!.jsonObject }
        .filter { classId == null || it.text("classId") == classId }
        .filter { matches(request.query["searchFilter"], it.text("name"), it.text("slug"), it.text("summary")) }
    val index = request.query["index"]?.toInt() ?: 0
    val pageSize = request.query["pageSize"]?.toInt() ?: 50
    val page = found.drop(index).take(pageSize)
    val body = buildJsonObject {
        put("data", JsonArray(page))
        put("pagination", buildJsonObject {
            put("index", index)
            put("pageSize", pageSize)
            put("resultCount", page.size)
            put("totalCount", found.size)
        })
    }
    return LocalServer.Response(200, body.toString())
}

private fun LocalServer.modrinthSearch(request: LocalServer.Request): LocalServer.Response {
    val type = Regex("project_type:(\\w+)").find(request.query["facets"].orEmpty())?.groupValues?.get(1)
    val found = projects(File(dataDir, "api.modrinth.com/v2/project"))
        .filter { type == null || it.text("project_type") == type }
        .filter { matches(request.query["query"], it.text("title"), it.text("slug"), it.text("description")) }
    val offset = request.query["offset"]?.toInt() ?: 0
    val limit = request.query["limit"]?.toInt() ?: 10
    val hits = found.drop(offset).take(limit).map { project ->
        buildJsonObject {
            put("project_id", project.text("id"))
            put("project_type", project.text("project_type"))
            put("slug", project.text("slug"))
            put("title", project.text("title"))
            put("description", project.text("description"))
        }
    }
    val body = buildJsonObject {
        put("hits", JsonArray(hits))
        put("offset", offset)
        put("limit", limit)
        put("total_hits", found.size)
    }
    return LocalServer.Response(200, body.toString())
}
