/*
 * Downloads the version list for the legacy net.neoforged:forge artifact from the NeoForged Maven
 * API and parses it into a NeoForgedMaven. It runs on the IO dispatcher because the JSON is read
 * from a blocking input stream. Network and parse errors are not caught here and reach the caller.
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
 * Fetches the legacy NeoForge versions, published on the NeoForged Maven
 * under net.neoforged:forge.
*/
@OptIn(ExperimentalSerializationApi::class)
internal suspend fun fetchLegacyForgeMaven(): NeoForgedMaven = withContext(Dispatchers.IO) {
    // This is the version-listing endpoint of the releases repository for group net.neoforged,
    // artifact forge.
    val requestUrl = "https://maven.neoforged.net/api/maven/versions/releases/net/neoforged/forge"
    val request = HttpRequestBuilder().apply {
        url(requestUrl)
        method = HttpMethod.Get
    }
    // The request is sent through the shared GLOBAL_CLIENT, so it uses that client's
    // configuration.
    val response = HttpStatement(request, GLOBAL_CLIENT).execute()
    // The body channel is turned into an InputStream so GLOBAL_JSON can decode it directly; a body
    // that does not match NeoForgedMaven throws.
    GLOBAL_JSON.decodeFromStream<NeoForgedMaven>(response.bodyAsChannel().toInputStream())
}
