package com.prinetec.zalithlauncher.game.addons.modloader.fabriclike.legacyfabric

import com.prinetec.zalithlauncher.game.addons.modloader.AddonVersion

/** A Legacy Fabric loader version. */
data class LegacyFabricVersion(override val addonVersion: String) : AddonVersion
