package com.prinetec.zalithlauncher.ui.screens.content.download.game

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.prinetec.zalithlauncher.game.addons.modloader.AddonVersion
import com.prinetec.zalithlauncher.game.addons.modloader.ModLoader

/** The loader version chosen in each list; null where none is chosen. */
class CurrentAddon {
    val forgeVersion: MutableState<AddonVersion?> = mutableStateOf(null)
    val neoforgeVersion: MutableState<AddonVersion?> = mutableStateOf(null)
    val fabricVersion: MutableState<AddonVersion?> = mutableStateOf(null)
    val legacyFabricVersion: MutableState<AddonVersion?> = mutableStateOf(null)
    val quiltVersion: MutableState<AddonVersion?> = mutableStateOf(null)
    val cleanroomVersion: MutableState<AddonVersion?> = mutableStateOf(null)

    /** The choice of each loader. */
    val selections: Map<ModLoader, MutableState<AddonVersion?>> = mapOf(
        ModLoader.FORGE to forgeVersion,
        ModLoader.NEOFORGE to neoforgeVersion,
        ModLoader.FABRIC to fabricVersion,
        ModLoader.LEGACY_FABRIC to legacyFabricVersion,
        ModLoader.QUILT to quiltVersion,
        ModLoader.CLEANROOM to cleanroomVersion,
    )

    /** Chooses [version] of [loader], or clears it with null. Mod loaders exclude each other, so choosing one clears the rest. */
    fun select(loader: ModLoader, version: AddonVersion?) {
        if (version != null) selections.values.forEach { it.value = null }
        selections.getValue(loader).value = version
    }
}
