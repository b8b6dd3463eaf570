package com.prinetec.zalithlauncher.game.addons.modloader.forgelike.neoforge

import com.prinetec.zalithlauncher.game.addons.modloader.AddonVersion

/** A NeoForge version as the NeoForged Maven names it: "21.1.77", or "1.20.1-47.1.106" from the legacy Forge line. */
data class NeoForgeVersion(override val addonVersion: String) : AddonVersion
