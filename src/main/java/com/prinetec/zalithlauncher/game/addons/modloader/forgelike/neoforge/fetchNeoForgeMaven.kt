/*
 * Downloads the version list for the net.neoforged:neoforge artifact and parses it into a
 * NeoForgedMaven. It follows the same steps as fetchLegacyForgeMaven, and only the requested
 * artifact differs. The work runs on the IO dispatcher because decoding reads a blocking stream,
 * and failures reach the caller.
 */
package com.prinetec.zalithlauncher.game.addons.modloader.forgelike.neoforge

import com.prinetec.zalithlauncher.game.addons.modloader.forgelike.neoforge.models.NeoForgedMaven
import com.prinetec.zalithlauncher.path.GLOBAL_CLIENT
import com.prinetec.zalithlauncher.path.GLOBAL_JSON
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.HttpMethod
import io.ktor.utils.io.jvm.javaio.toInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.decodeFromStream

/*
 * Fetches the NeoForge versions, published on the NeoForged Maven
 * under net.neoforged:neoforge.
*/
@OptIn(ExperimentalSerializationApi::class)
internal suspend fun fetchNeoForgeMaven(): NeoForgedMaven = withContext(Dispatchers.IO) {
    // Only the artifact segment, neoforge instead of forge, separates this request from the legacy
    // listing.
    val requestUrl = "https://maven.neoforged.net/api/maven/versions/releases/net/neoforged/neoforge"
    val request = HttpRequestBuilder().apply {
        url(requestUrl)
        method = HttpMethod.Get
    }
    // The request goes through the shared GLOBAL_CLIENT.
    val response = HttpStatement(request, GLOBAL_CLIENT).execute()
    // The body is decoded from the stream, and a response that does not fit NeoForgedMaven throws.
    GLOBAL_JSON.decodeFromStream<NeoForgedMaven>(response.bodyAsChannel().toInputStream())
}
