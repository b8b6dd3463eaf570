/*
 * PLAIN STAND-IN for the full game installer: it installs only a version's json and client
 * jar into versions/<name>/ from the game's download host (version manifest -> version json
 * -> client jar). Libraries, assets and loader files are not installed: a chosen loader is
 * only recorded in the version json as its library entry, which is how the json names it.
 */
package com.prinetec.zalithlauncher.game.download.game

import android.content.Context
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.prinetec.zalithlauncher.game.path.versionsHome
import com.prinetec.zalithlauncher.utils.GSON
import com.prinetec.zalithlauncher.utils.logging.Logger
import com.prinetec.zalithlauncher.utils.network.downloadFile
import com.prinetec.zalithlauncher.utils.network.fetchStringFromUrl
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class GameInstaller(
    private val context: Context,
    private val info: GameDownloadInfo,
    private val scope: CoroutineScope
) {
    private var job: Job? = null

    /** Installs in [scope]; exactly one callback runs when it ends, never before this returns. */
    @OptIn(DelicateCoroutinesApi::class)
    fun installGame(
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit,
        onCancel: () -> Unit
    ) {
        // Started atomically, so a cancel that comes before the job runs still ends in onCancel.
        job = scope.launch(start = CoroutineStart.ATOMIC) {
            try {
                withContext(Dispatchers.IO) { install(this) }
                onSuccess()
            } catch (e: CancellationException) {
                onCancel()
            } catch (t: Throwable) {
                Logger.error(TAG, "install of ${info.customVersionName} failed", t)
                onError(t)
            }
        }
    }

    fun cancelInstall() {
        job?.cancel()
    }

    private fun install(work: CoroutineScope) {
        val name = info.customVersionName
        val manifest = JsonParser.parseString(fetchStringFromUrl(VERSION_MANIFEST_URL)).asJsonObject
        val entry = manifest.getAsJsonArray("versions").map { it.asJsonObject }
            .firstOrNull { it["id"].asString == info.gameVersion }
            ?: error("Game version ${info.gameVersion} is not in the version manifest")
        val jsonText = fetchStringFromUrl(entry["url"].asString)
        val json = JsonParser.parseString(jsonText).asJsonObject
        val client = (json["downloads"] as? JsonObject)?.getAsJsonObject("client")
            ?: error("Version ${info.gameVersion} has no client download")

        val dir = File(versionsHome, name).apply { mkdirs() }
        Logger.info(TAG, "installing ${info.gameVersion} as $name")
        work.ensureActive()
        downloadFile(client["url"].asString, File(dir, "$name.jar"), client["sha1"]?.asString)
        // The json is written last: a version counts as installed once its json exists.
        work.ensureActive()
        json.addProperty("id", name)
        json.addProperty("clientVersion", info.gameVersion)
        val libraries = json.getAsJsonArray("libraries") ?: JsonArray().also { json.add("libraries", it) }
        loaderLibraries().forEach { libraries.add(JsonObject().apply { addProperty("name", it) }) }
        File(dir, "$name.json").writeText(GSON.toJson(json))
    }

    /** The library entries that name the chosen loaders in a version json. */
    private fun loaderLibraries(): List<String> = with(info) {
        listOfNotNull(
            forgeVersion?.let { "net.minecraftforge:forge:$gameVersion-${it.addonVersion}" },
            neoforgeVersion?.let { "net.neoforged:neoforge:${it.addonVersion}" },
            fabricVersion?.let { "net.fabricmc:fabric-loader:${it.addonVersion}" },
            legacyFabricVersion?.let { "net.fabricmc:fabric-loader:${it.addonVersion}" },
            legacyFabricVersion?.let { "net.legacyfabric:intermediary:$gameVersion" },
            quiltVersion?.let { "org.quiltmc:quilt-loader:${it.addonVersion}" },
            cleanroomVersion?.let { "com.cleanroommc:cleanroom:${it.addonVersion}" },
        )
    }

    private companion object {
        const val TAG = "GameInstaller"
        const val VERSION_MANIFEST_URL = "https://piston-meta.mojang.com/mc/game/version_manifest_v2.json"
    }
}
