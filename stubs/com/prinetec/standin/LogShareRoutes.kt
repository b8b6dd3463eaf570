// Stand-in for the log-sharing service's upload call (POST api.mclo.gs/1/log, a form with the log
// as "content"): it keeps each posted log as a file of the data folder, which the server then
// serves, and answers with that file's address as the link.
package com.prinetec.standin

fun LocalServer.logShareRoutes(): LocalServer = apply {
    route("api.mclo.gs/1/log") { request ->
        if (request.method != "POST") return@route null
        val content = decodeForm(String(request.body))["content"] ?: return@route LocalServer.Response(400, """{"success":false,"error":"no content"}""")
        val id = "log${uploads.size}"
        put(request.host, "1/raw/$id", content.toByteArray())
        LocalServer.Response(200, """{"success":true,"id":"$id","url":"https://${request.host}/1/raw/$id"}""")
    }
}
