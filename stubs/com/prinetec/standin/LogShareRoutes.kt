// Stand-in for the log-sharing service's upload call (POST api.mclo.gs/1/log, a form with the log
// as "content"): it keeps each posted log as a file of the data folder, which the server then
// serves, and answers with that file's address as the link.
package com.prinetec.standin

import java.net.URLDecoder

fun LocalServer.logShareRoutes(): LocalServer = apply {
    route("api.mclo.gs/1/log") { request ->
        if (request.method != "POST") return@route null
        val form = String(request.body).split('&').associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        val content = form["content"] ?: return@route LocalServer.Response(400, """{"success":false,"error":"no content"}""")
        val id = "log${uploads.size}"
        put(request.host, "1/raw/$id", content.toByteArray())
        LocalServer.Response(200, """{"success":true,"id":"$id","url":"https://${request.host}/1/raw/$id"}""")
    }
}
