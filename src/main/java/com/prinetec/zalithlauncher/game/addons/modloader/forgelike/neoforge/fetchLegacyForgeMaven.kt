package com.prinetec.zalithlauncher.game.addons.modloader.forgelike.neoforge

import com.prinetec.zalithlauncher.game.addons.modloader.forgelike.neoforge.models.NeoForgedMaven
import com.prinetec.zalithlauncher.path.GLOBAL_CLIENT
import com.prinetec.zalithlauncher.path.GLOBAL_JSON
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.HttpMethod
import io.ktor.http.Parameters
import io.ktor.utils.io.jvm.javaio.toInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.decodeFromStream

/*
 * Fetches the legacy NeoForge versions, published on the NeoForged Maven
 * under net.neoforged:forge.
*/
@OptIn(ExperimentalSerializationApi::class)
internal suspend fun fetchLegacyForgeMaven(): NeoForgedMaven = withContext(Dispatchers.IO) {
    // The path names the releases repository, then the group net/neoforged, then the artifact
    // forge.
    val requestUrl = "https://maven.neoforged.net/api/maven/versions/releases/net/neoforged/forge"
    val requestHeaders: List<Pair<String, Any?>>? = null
    val requestParameters: Parameters? = null
    val request = HttpRequestBuilder().apply {
        url(requestUrl)
        requestHeaders?.takeIf { it.isNotEmpty() }?.forEach { (key, value) ->
            header(key, value)
        }
        requestParameters?.let { params ->
            url { this.parameters.appendAll(params) }
        }
        method = HttpMethod.Get
    }
    val response = HttpStatement(request, GLOBAL_CLIENT).execute()
    val json = GLOBAL_JSON
    // decodeFromStream is experimental in kotlinx.serialization, hence the opt-in. Parsing reads
    // the body through a blocking InputStream, which is why the work runs on Dispatchers.IO; the
    // JSON is decoded as it streams instead of being held whole as a String.
    json.decodeFromStream<NeoForgedMaven>(response.bodyAsChannel().toInputStream())
}
