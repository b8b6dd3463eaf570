/*
 * Serves canned project, file and version JSON for the two mod platforms from a local server built
 * over a temporary directory, so download code can be tested without the real hosts. Callers
 * register a project first and then its files or versions. Each file or version registration also
 * puts that file's bytes at the download URL its JSON names, so a later download finds content
 * there. The server is started on construction and must be stopped with stop.
 */
package com.prinetec.zalithlauncher.game.download.assets

import com.prinetec.standin.LocalServer
import com.prinetec.standin.assetPlatformRoutes
import java.nio.file.Files

/** The two platforms' stand-in with a few projects. */
internal class DownloadStandIn {
    /**
     * A fresh temporary directory is created per instance, and the routes are added before start
     * runs inside apply.
     */
    val server: LocalServer = LocalServer(Files.createTempDirectory("assets").toFile()).assetPlatformRoutes().apply { start() }

    /**
     * classId and status are only defaults written into the JSON. The slug defaults to the
     * lowercased name with spaces turned into hyphens, so "Fabric API" gives "fabric-api".
     */
    fun cfProject(id: Int, name: String, classId: Int = 6, status: Int = 4, slug: String = name.lowercase().replace(' ', '-')) {
        server.put("api.curseforge.com", "v1/mods/$id.json",
            """{"data":{"id":$id,"name":"$name","slug":"$slug","summary":"About $name","status":$status,"classId":$classId}}""".toByteArray())
    }

    /** One file per entry: fileName to its required project ids; all for 1.20.1 Fabric. */
    fun cfFiles(modId: Int, vararg files: Pair<String, List<Int>>) {
        val list = files.mapIndexed { i, (name, deps) ->
            val id = modId * 10 + i
            val url = "https://edge.forgecdn.net/files/$id/$name"
            server.put("edge.forgecdn.net", "files/$id/$name", "content of $name".toByteArray())
            // Every dependency is written with relationType 3, and an empty deps list gives an
            // empty dependencies array.
            val dependencies = deps.joinToString(",") { """{"modId":$it,"relationType":3}""" }
            """{"id":$id,"modId":$modId,"displayName":"$name","fileName":"$name","downloadUrl":"$url",""" +
                """"gameVersions":["1.20.1","Fabric"],"dependencies":[$dependencies]}"""
        }
        // The pagination block reports one page whose resultCount and totalCount both equal the
        // number of files given.
        server.put("api.curseforge.com", "v1/mods/$modId/files",
            """{"data":[${list.joinToString(",")}],"pagination":{"index":0,"pageSize":50,"resultCount":${list.size},"totalCount":${list.size}}}""".toByteArray())
    }

    fun mrProject(id: String, title: String, type: String) {
        server.put("api.modrinth.com", "v2/project/$id.json",
            """{"id":"$id","slug":"${title.lowercase()}","title":"$title","description":"About $title","project_type":"$type"}""".toByteArray())
    }

    /** One version per entry, for [loader]: fileName to (game version, required project ids). */
    fun mrVersions(projectId: String, loader: String, vararg versions: Pair<String, Pair<String, List<String>>>) {
        // Version ids are "v-" plus the file name, so file names must differ within a project to
        // keep the ids distinct.
        val list = versions.map { (name, spec) ->
            server.put("cdn.modrinth.com", "data/$projectId/$name", "content of $name".toByteArray())
            val dependencies = spec.second.joinToString(",") { """{"project_id":"$it","dependency_type":"required"}""" }
            """{"id":"v-$name","project_id":"$projectId","name":"$name","game_versions":["${spec.first}"],"loaders":["$loader"],""" +
                """"files":[{"url":"https://cdn.modrinth.com/data/$projectId/$name","filename":"$name","primary":true}],"dependencies":[$dependencies]}"""
        }
        server.put("api.modrinth.com", "v2/project/$projectId/version", "[${list.joinToString(",")}]".toByteArray())
    }

    fun stop() = server.stop()
}
