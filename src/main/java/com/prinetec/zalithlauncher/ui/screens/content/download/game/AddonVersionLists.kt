/*
 * Decides which mod loaders apply to a game version and draws one card per loader with its
 * versions. compareGameVersions orders version strings, and rememberLoaderVerSupports turns that
 * order into one flag per loader, recomputed only when mcVersion changes. The six public list
 * functions only fix the loader and hand everything to AddonList. AddonList reads that loader's
 * list state from addonList and its choice from CurrentAddon. Choosing or clearing a version goes
 * through CurrentAddon.select and then checkCanUpdate, and a failed list can be reloaded through
 * reloadList.
 */
package com.prinetec.zalithlauncher.ui.screens.content.download.game

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.addons.modloader.AddonVersion
import com.prinetec.zalithlauncher.game.addons.modloader.ModLoader
import com.prinetec.zalithlauncher.ui.screens.content.elements.loaderIcon

/** Where one loader's version list stands. */
sealed interface AddonListState {
    /**
     * Also stands for a loader that has no entry in the map, since AddonList reads a missing entry
     * as Loading.
     */
    data object Loading : AddonListState
    /** The versions for the game version, newest first. */
    data class Loaded(val versions: List<AddonVersion>) : AddonListState
    /**
     * Only this state shows the reload button, and only while no control message is set.
     */
    data class Failed(val error: Throwable) : AddonListState
}

/** Which loaders exist for one game version (Forge is always offered). */
data class LoaderVerSupports(
    val isNeoForgeSupports: Boolean,
    val isCleanroomSupports: Boolean,
    val isFabricSupports: Boolean,
    val isLegacyFabricSupports: Boolean,
    val isQuiltSupports: Boolean
)

/**
 * The loaders offered for [mcVersion]: NeoForge from 1.20.1, Cleanroom on 1.12.2, Fabric from 1.14,
 * Legacy Fabric from 1.3 to 1.13.2, Quilt from 1.14.4. A version that is not numbered like a
 * release (a snapshot) counts as newer than every release.
 */
@Composable
fun rememberLoaderVerSupports(mcVersion: String): LoaderVerSupports = remember(mcVersion) {
    /**
     * True when mcVersion equals min or is newer. A snapshot string passes every bound, because it
     * compares as greater.
     */
    fun atLeast(min: String) = compareGameVersions(mcVersion, min) >= 0
    LoaderVerSupports(
        isNeoForgeSupports = atLeast("1.20.1"),
        isCleanroomSupports = mcVersion == "1.12.2",
        isFabricSupports = atLeast("1.14"),
        isLegacyFabricSupports = atLeast("1.3") && compareGameVersions(mcVersion, "1.13.2") <= 0,
        isQuiltSupports = atLeast("1.14.4")
    )
}

/** Compares release numbers part by part ("1.9" < "1.10" < "26.1"); one not numbered so is the greater. */
internal fun compareGameVersions(a: String, b: String): Int {
    // Drops everything from the first '-' and parses each dot-separated part. One non-numeric part
    // makes the whole list null: "1.20.1-pre1" gives [1, 20, 1], while "24w10a" gives null.
    fun parts(v: String): List<Int>? = v.substringBefore('-').split('.').map { it.toIntOrNull() ?: return null }
    // If a is not numbered, it ties with another unnumbered string and is greater than any
    // numbered one.
    val pa = parts(a) ?: return if (parts(b) == null) 0 else 1
    // Here a is numbered and b is not, so a is the older one.
    val pb = parts(b) ?: return -1
    // Missing parts count as 0, so "1.14" equals "1.14.0". The first part that differs decides.
    // For "1.9" against "1.10", 9 - 10 = -1. Callers should use only the sign, since the size is
    // just the difference of that part.
    for (i in 0 until maxOf(pa.size, pb.size)) {
        val d = pa.getOrElse(i) { 0 } - pb.getOrElse(i) { 0 }
        if (d != 0) return d
    }
    return 0
}

/**
 * Each of the six list functions passes its own loader and forwards every other argument
 * unchanged.
 */
@Composable
fun ForgeList(modifier: Modifier = Modifier, currentAddon: CurrentAddon, addonList: Map<ModLoader, AddonListState>, controlMessage: String?, checkCanUpdate: () -> Unit, reloadList: () -> Unit) =
    AddonList(ModLoader.FORGE, modifier, currentAddon, addonList, controlMessage, checkCanUpdate, reloadList)

@Composable
fun NeoForgeList(modifier: Modifier = Modifier, currentAddon: CurrentAddon, addonList: Map<ModLoader, AddonListState>, controlMessage: String?, checkCanUpdate: () -> Unit, reloadList: () -> Unit) =
    AddonList(ModLoader.NEOFORGE, modifier, currentAddon, addonList, controlMessage, checkCanUpdate, reloadList)

@Composable
fun CleanroomList(modifier: Modifier = Modifier, currentAddon: CurrentAddon, addonList: Map<ModLoader, AddonListState>, controlMessage: String?, checkCanUpdate: () -> Unit, reloadList: () -> Unit) =
    AddonList(ModLoader.CLEANROOM, modifier, currentAddon, addonList, controlMessage, checkCanUpdate, reloadList)

@Composable
fun FabricList(modifier: Modifier = Modifier, currentAddon: CurrentAddon, addonList: Map<ModLoader, AddonListState>, controlMessage: String?, checkCanUpdate: () -> Unit, reloadList: () -> Unit) =
    AddonList(ModLoader.FABRIC, modifier, currentAddon, addonList, controlMessage, checkCanUpdate, reloadList)

@Composable
fun LegacyFabricList(modifier: Modifier = Modifier, currentAddon: CurrentAddon, addonList: Map<ModLoader, AddonListState>, controlMessage: String?, checkCanUpdate: () -> Unit, reloadList: () -> Unit) =
    AddonList(ModLoader.LEGACY_FABRIC, modifier, currentAddon, addonList, controlMessage, checkCanUpdate, reloadList)

@Composable
fun QuiltList(modifier: Modifier = Modifier, currentAddon: CurrentAddon, addonList: Map<ModLoader, AddonListState>, controlMessage: String?, checkCanUpdate: () -> Unit, reloadList: () -> Unit) =
    AddonList(ModLoader.QUILT, modifier, currentAddon, addonList, controlMessage, checkCanUpdate, reloadList)

/**
 * One loader's card: its chosen version or list state, a button to clear the choice, a reload
 * button when the list failed, and the list itself, folded. While [controlMessage] is set it is
 * shown instead and nothing can be chosen.
 */
@Composable
private fun AddonList(
    loader: ModLoader,
    modifier: Modifier,
    currentAddon: CurrentAddon,
    addonList: Map<ModLoader, AddonListState>,
    controlMessage: String?,
    checkCanUpdate: () -> Unit,
    reloadList: () -> Unit
) {
    // A loader missing from the map is drawn as loading, not as failed or empty.
    val state = addonList[loader] ?: AddonListState.Loading
    // CurrentAddon.selections holds all six loaders these wrappers pass, so getValue finds an
    // entry.
    val selected = currentAddon.selections.getValue(loader).value
    // Whether the list is unfolded. It survives configuration changes, and each card keeps its own
    // value.
    var expanded by rememberSaveable { mutableStateOf(false) }
    // Null when the list is not loaded or a control message is set. That hides the expand button
    // and the list, so nothing can be chosen then.
    val versions = (state as? AddonListState.Loaded)?.versions.takeIf { controlMessage == null }
    Card(modifier = modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                Image(painter = painterResource(loaderIcon(loader)), contentDescription = null, modifier = Modifier.size(32.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(text = loader.displayName, style = MaterialTheme.typography.titleSmall)
                    // Priority runs control message, then the chosen version, then the list state.
                    // For example, a loaded but empty list with nothing chosen shows the
                    // unavailable text.
                    Text(
                        text = controlMessage ?: selected?.addonVersion ?: stringResource(
                            when {
                                state is AddonListState.Loading -> R.string.generic_loading
                                state is AddonListState.Failed -> R.string.download_game_addon_list_load_error
                                versions.isNullOrEmpty() -> R.string.download_game_addon_unavailable
                                else -> R.string.download_game_addon_available
                            }
                        ),
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                if (selected != null && controlMessage == null) {
                    // Clearing passes null, which CurrentAddon.select applies to this loader only.
                    // Then checkCanUpdate is called, as after a choice.
                    IconButton(onClick = { currentAddon.select(loader, null); checkCanUpdate() }) { deselectIcon() }
                }
                if (state is AddonListState.Failed && controlMessage == null) {
                    IconButton(onClick = reloadList) { refreshIcon() }
                }
                if (!versions.isNullOrEmpty()) {
                    IconButton(onClick = { expanded = !expanded }) {
                        Icon(
                            painter = painterResource(if (expanded) R.drawable.ic_keyboard_arrow_up else R.drawable.ic_keyboard_arrow_down),
                            contentDescription = null
                        )
                    }
                }
            }
            // expanded is not reset when versions go away, so the list comes back unfolded once
            // they return.
            if (expanded && !versions.isNullOrEmpty()) {
                // Capped at 280 dp and made scrollable, so a long list does not push the other
                // cards off the screen.
                Column(modifier = Modifier.heightIn(max = 280.dp).verticalScroll(rememberScrollState())) {
                    versions.forEach { version ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { currentAddon.select(loader, version); checkCanUpdate() },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // onClick is null, so taps fall through to the row's clickable and the
                            // whole row chooses the version.
                            RadioButton(selected = version == selected, onClick = null)
                            Text(text = version.addonVersion, modifier = Modifier.padding(8.dp))
                        }
                    }
                }
            }
        }
    }
}
