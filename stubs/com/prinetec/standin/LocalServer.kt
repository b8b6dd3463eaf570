// Stand-in for the remote servers that the app talks to (editions API, log uploads, the game, loader
// and asset platforms' hosts), which no run or test may reach. It listens on this machine only and
// serves the files of a data folder that the run or test writes, as <dataDir>/<host>/<path>; routes
// answer the calls that need more than a file (searches filter the data themselves); every POST or
// PUT body is recorded. The named hosts reach it through the JVM's hosts file setting
// (-Djdk.net.hosts.file) and, for HTTPS, a key store that the JVM trusts (see pom.xml).
package com.prinetec.standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class LocalServer(val dataDir: File) {
    /** One call that a route answers. */
    class Request(val method: String, val host: String, val path: String, val query: Map<String, String>, val headers: Map<String, String>, val body: ByteArray)

    class Response(val status: Int, val body: ByteArray, val contentType: String = "application/json") {
        constructor(status: Int, text: String, contentType: String = "application/json") : this(status, text.toByteArray(), contentType)
    }

    /** A recorded POST or PUT. */
    class Upload(val host: String, val path: String, val query: Map<String, String>, val headers: Map<String, String>, val body: ByteArray)

    val uploads = CopyOnWriteArrayList<Upload>()
    private val routes = CopyOnWriteArrayList<Pair<String, (Request) -> Response?>>()
    private val servers = ArrayList<HttpServer>()

    /** Answers the calls whose "host/path" starts with [prefix]; a null response falls through. */
    fun route(prefix: String, handler: (Request) -> Response?) = apply { routes.add(prefix to handler) }

    /** Writes a file that GET https://<host>/<path> serves. */
    fun put(host: String, path: String, content: ByteArray): File =
        File(dataDir, "$host/${path.trimStart('/')}").apply { parentFile.mkdirs(); writeBytes(content) }

    /**
     * Listens on 127.0.0.1: HTTP on [httpPort] and, when the JVM names a trusted key store, HTTPS on
     * [httpsPort]. Returns the HTTP port (useful when [httpPort] is 0).
     */
    fun start(httpPort: Int = 80, httpsPort: Int = 443): Int {
        val loopback = InetAddress.getLoopbackAddress()
        val http = HttpServer.create(InetSocketAddress(loopback, httpPort), 0)
        servers += http
        val storePath = System.getProperty("javax.net.ssl.trustStore")
        if (storePath != null) {
            val password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray()
            val store = KeyStore.getInstance(KeyStore.getDefaultType()).apply { FileInputStream(storePath).use { load(it, password) } }
            val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, password) }
            val ssl = SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
            servers += HttpsServer.create(InetSocketAddress(loopback, httpsPort), 0).apply { httpsConfigurator = HttpsConfigurator(ssl) }
        }
        servers.forEach { server ->
            server.createContext("/") { exchange -> exchange.use { handle(it) } }
            server.start()
        }
        return http.address.port
    }

    fun stop() {
        servers.forEach { it.stop(0) }
        servers.clear()
    }

    private fun handle(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val host = (exchange.requestHeaders.getFirst("Host") ?: "localhost").substringBefore(':')
        val query = decodeForm(uri.rawQuery.orEmpty())
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.joinToString(",") }
        val body = exchange.requestBody.readBytes()
        val request = Request(exchange.requestMethod, host, uri.path, query, headers, body)
        if (request.method == "POST" || request.method == "PUT") {
            uploads += Upload(host, uri.path, query, headers, body)
        }
        val key = host + uri.path
        val response = routes.firstNotNullOfOrNull { (prefix, handler) -> if (key.startsWith(prefix)) handler(request) else null }
            ?: serveFile(request)
        exchange.responseHeaders.add("Content-Type", response.contentType)
        exchange.sendResponseHeaders(response.status, if (response.body.isEmpty()) -1 else response.body.size.toLong())
        if (response.body.isNotEmpty()) exchange.responseBody.use { it.write(response.body) }
    }

    /** The fields of a query string or form body (`a=1&b=2`), URL-decoded. */
    fun decodeForm(text: String): Map<String, String> = text.split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    private fun serveFile(request: Request): Response {
        if (request.method == "POST" || request.method == "PUT") return Response(200, "{}")
        val file = File(dataDir, request.host + request.path)
        return if (file.isFile) Response(200, file.readBytes(), "application/octet-stream") else Response(404, "not found", "text/plain")
    }
}
