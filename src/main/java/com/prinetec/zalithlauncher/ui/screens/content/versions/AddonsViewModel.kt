/*
 * Loads, for one game version, the loader versions each mod loader offers, and tracks which one
 * the user has chosen. Each list lives in addonList as Loading, Loaded or Failed. The init block
 * first preselects the installed loader in currentAddon. It then fetches the Forge list, and each
 * of the other lists only when loaderSupports allows it. Every fetch runs through load, which
 * marks its list Loading, fetches on the IO dispatcher in viewModelScope, stores the result or the
 * error and then rechecks canUpdate. The file-level helpers download each loader's listing and
 * turn it into AddonVersion values.
 */
package com.prinetec.zalithlauncher.ui.screens.content.versions

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prinetec.zalithlauncher.game.addons.modloader.AddonVersion
import com.prinetec.zalithlauncher.game.addons.modloader.ModLoader
import com.prinetec.zalithlauncher.game.addons.modloader.cleanroom.CleanroomVersion
import com.prinetec.zalithlauncher.game.addons.modloader.cleanroom.ReleaseResult
import com.prinetec.zalithlauncher.game.addons.modloader.fabriclike.fabric.FabricVersion
import com.prinetec.zalithlauncher.game.addons.modloader.fabriclike.legacyfabric.LegacyFabricVersion
import com.prinetec.zalithlauncher.game.addons.modloader.fabriclike.quilt.QuiltVersion
import com.prinetec.zalithlauncher.game.addons.modloader.forgelike.forge.ForgeVersion
import com.prinetec.zalithlauncher.game.addons.modloader.forgelike.neoforge.NeoForgeVersion
import com.prinetec.zalithlauncher.game.addons.modloader.forgelike.neoforge.fetchLegacyForgeMaven
import com.prinetec.zalithlauncher.game.addons.modloader.forgelike.neoforge.fetchNeoForgeMaven
import com.prinetec.zalithlauncher.game.version.installed.VersionInfo
import com.prinetec.zalithlauncher.ui.screens.content.download.game.AddonListState
import com.prinetec.zalithlauncher.ui.screens.content.download.game.CurrentAddon
import com.prinetec.zalithlauncher.ui.screens.content.download.game.LoaderVerSupports
import com.prinetec.zalithlauncher.utils.network.fetchStringFromUrl
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The loader version lists offered for one game version, and the user's choice among them. The
 * installed loader ([loaderInfo]) starts chosen; an update can be made once every list has loaded
 * and the choice differs from what is installed.
 */
class AddonsViewModel(
    private val mcVersion: String,
    private val loaderInfo: VersionInfo.LoaderInfo?,
    loaderSupports: LoaderVerSupports
) : ViewModel() {
    val currentAddon = CurrentAddon()
    val addonList = mutableStateMapOf<ModLoader, AddonListState>()

    /** True when every list offered has loaded or failed. */
    val isLoaded: Boolean get() = addonList.values.none { it is AddonListState.Loading }

    /**
     * Written only by checkCanUpdate, so it changes after each list finishes loading or when a
     * caller rechecks it.
     */
    var canUpdate by mutableStateOf(false)
        private set

    init {
        // A loader that installedVersion doesn't map gives null, and then nothing is preselected.
        loaderInfo?.let { installed ->
            installedVersion(installed.loader, installed.version)?.let { currentAddon.select(installed.loader, it) }
        }
        // Forge is fetched for every game version; the other lists depend on the support flags.
        reloadForge()
        if (loaderSupports.isNeoForgeSupports) reloadNeoForge()
        if (loaderSupports.isCleanroomSupports) reloadCleanroom()
        if (loaderSupports.isFabricSupports) reloadFabric()
        if (loaderSupports.isLegacyFabricSupports) reloadLegacyFabric()
        if (loaderSupports.isQuiltSupports) reloadQuilt()
    }

    fun checkCanUpdate() {
        // Only selections holding a value count, as loader-version pairs; e.g. just Fabric
        // "0.15.0" chosen with Fabric "0.15.0" installed gives an equal list, so no update is
        // offered.
        val chosen = currentAddon.selections.mapNotNull { (loader, state) -> state.value?.let { loader to it.addonVersion } }
        // The pairs are compared as ordered lists; with nothing installed and nothing chosen, both
        // sides are empty and canUpdate stays false.
        canUpdate = isLoaded && chosen != listOfNotNull(loaderInfo?.let { it.loader to it.version })
    }

    fun reloadForge() = load(ModLoader.FORGE) { fetchForgeVersions(mcVersion) }
    fun reloadNeoForge() = load(ModLoader.NEOFORGE) { fetchNeoForgeVersions(mcVersion) }
    fun reloadCleanroom() = load(ModLoader.CLEANROOM) {
        listJson.decodeFromString<List<ReleaseResult>>(fetchStringFromUrl(CLEANROOM_RELEASES)).map { CleanroomVersion(it.name) }
    }
    fun reloadFabric() = load(ModLoader.FABRIC) { fetchLoaderVersions("$FABRIC_LOADERS/$mcVersion").map(::FabricVersion) }
    fun reloadLegacyFabric() = load(ModLoader.LEGACY_FABRIC) { fetchLoaderVersions("$LEGACY_FABRIC_LOADERS/$mcVersion").map(::LegacyFabricVersion) }
    fun reloadQuilt() = load(ModLoader.QUILT) { fetchLoaderVersions("$QUILT_LOADERS/$mcVersion").map(::QuiltVersion) }

    private fun load(loader: ModLoader, fetch: suspend () -> List<AddonVersion>) {
        // Set before launching so isLoaded turns false at once, and a reload replaces any earlier
        // Loaded or Failed list.
        addonList[loader] = AddonListState.Loading
        viewModelScope.launch {
            addonList[loader] = try {
                AddonListState.Loaded(withContext(Dispatchers.IO) { fetch() })
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                AddonListState.Failed(e)
            }
            // Runs after every list settles, so canUpdate can turn true only once the last one has
            // finished.
            checkCanUpdate()
        }
    }
}

private const val FORGE_VERSIONS = "https://files.minecraftforge.net/net/minecraftforge/forge/maven-metadata.json"
private const val FABRIC_LOADERS = "https://meta.fabricmc.net/v2/versions/loader"
private const val LEGACY_FABRIC_LOADERS = "https://meta.legacyfabric.net/v2/versions/loader"
private const val QUILT_LOADERS = "https://meta.quiltmc.org/v3/versions/loader"
private const val CLEANROOM_RELEASES = "https://api.github.com/repos/CleanroomMC/Cleanroom/releases"

/**
 * ignoreUnknownKeys lets the classes below model only the fields that are read, such as
 * loader.version; other fields in the responses are skipped instead of failing the decode.
 */
private val listJson = Json { ignoreUnknownKeys = true }

/** The installed loader's version as the list of that loader would hold it. */
private fun installedVersion(loader: ModLoader, version: String): AddonVersion? = when (loader) {
    ModLoader.FORGE -> ForgeVersion(version)
    ModLoader.NEOFORGE -> NeoForgeVersion(version)
    ModLoader.FABRIC -> FabricVersion(version)
    ModLoader.LEGACY_FABRIC -> LegacyFabricVersion(version)
    ModLoader.QUILT -> QuiltVersion(version)
    ModLoader.CLEANROOM -> CleanroomVersion(version)
    else -> null
}

/** Forge's list maps each game version to "<game>-<forge>" names, oldest first. */
private suspend fun fetchForgeVersions(mcVersion: String): List<AddonVersion> =
    listJson.decodeFromString<Map<String, List<String>>>(fetchStringFromUrl(FORGE_VERSIONS))[mcVersion].orEmpty()
        .map { ForgeVersion(it.removePrefix("$mcVersion-")) }
        .reversed()

/**
 * NeoForge versions for [mcVersion], newest first: 1.20.1 has the legacy Forge line ("1.20.1-47.1.3");
 * later versions are named from the game version ("21.1.77" is for 1.21.1, "21.0.3" for 1.21).
 */
internal suspend fun fetchNeoForgeVersions(mcVersion: String): List<AddonVersion> {
    // For 1.20.1, the legacy Forge maven is filtered by the "1.20.1-" prefix, and the full names
    // are kept.
    val versions = if (mcVersion == "1.20.1") {
        fetchLegacyForgeMaven().versions.filter { it.startsWith("1.20.1-") }
    } else {
        // Other game versions are matched by the game version derived from each name; names that
        // don't parse give null and never match.
        fetchNeoForgeMaven().versions.filter { neoForgeGameVersion(it) == mcVersion }
    }
    return versions.map(::NeoForgeVersion).reversed()
}

/** "21.1.77" → "1.21.1", "21.0.3-beta" → "1.21"; from the year-numbered releases on, "26.1.0.2" → "26.1". */
private fun neoForgeGameVersion(version: String): String? {
    // Traced for "21.0.3-beta": the suffix is cut to "21.0.3", giving parts 21, 0 and 3.
    val parts = version.substringBefore('-').split('.')
    // A first part that isn't a number, such as "x.1", gives null.
    val major = parts[0].toIntOrNull() ?: return null
    val (name, minor) = if (major < 25) "1.$major" to parts.getOrNull(1) else "$major.${parts.getOrNull(1)}" to parts.getOrNull(2)
    // A missing or "0" minor drops the last segment: "21.0.3" gives "1.21", and "21.1.77" gives
    // "1.21.1".
    return if (minor == null || minor == "0") name else "$name.$minor"
}

@Serializable
private class LoaderEntry(val loader: LoaderName)

@Serializable
private class LoaderName(val version: String)

/** The Fabric-like meta servers list a game version's loaders newest first, as `[{"loader": {"version": …}}]`. */
private suspend fun fetchLoaderVersions(url: String): List<String> =
    listJson.decodeFromString<List<LoaderEntry>>(fetchStringFromUrl(url)).map { it.loader.version }
