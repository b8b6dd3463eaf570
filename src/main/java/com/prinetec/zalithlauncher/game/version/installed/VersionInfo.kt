package com.prinetec.zalithlauncher.game.version.installed

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.prinetec.zalithlauncher.game.addons.modloader.ModLoader
import java.io.File

/** What a version's json says: the game version and the loader, if any. */
data class VersionInfo(
    val minecraftVersion: String,
    val loaderInfo: LoaderInfo?
) {
    data class LoaderInfo(val loader: ModLoader, val version: String)

    companion object {
        /** Library groups and names that mark each loader; the library's version is the loader's. */
        private val loaderLibraries = listOf(
            "net.minecraftforge:forge" to ModLoader.FORGE,
            "net.neoforged:neoforge" to ModLoader.NEOFORGE,
            "com.cleanroommc:cleanroom" to ModLoader.CLEANROOM,
            "org.quiltmc:quilt-loader" to ModLoader.QUILT,
            "net.fabricmc:fabric-loader" to ModLoader.FABRIC,
            "optifine:OptiFine" to ModLoader.OPTIFINE
        )

        /** Parses [json]; null when it is not a readable version json. */
        fun parse(json: File): VersionInfo? = runCatching {
            val root = JsonParser.parseString(json.readText()).asJsonObject
            val mcVersion = root.string("inheritsFrom") ?: root.string("clientVersion") ?: root.string("id") ?: ""
            val names = root.getAsJsonArray("libraries")?.mapNotNull { (it as? JsonObject)?.string("name") }.orEmpty()
            val legacyFabric = names.any { it.startsWith("net.legacyfabric") }
            val loader = names.firstNotNullOfOrNull { name ->
                loaderLibraries.firstOrNull { name.startsWith(it.first + ":") }?.let { (prefix, loader) ->
                    var version = name.removePrefix("$prefix:").substringBefore(':')
                    // Forge libraries are versioned "<mc>-<forge>".
                    if (loader == ModLoader.FORGE) version = version.removePrefix("$mcVersion-")
                    val kind = if (loader == ModLoader.FABRIC && legacyFabric) ModLoader.LEGACY_FABRIC else loader
                    LoaderInfo(kind, version)
                }
            }
            VersionInfo(mcVersion, loader)
        }.getOrNull()

        private fun JsonObject.string(key: String): String? =
            get(key)?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotBlank() }
    }
}
