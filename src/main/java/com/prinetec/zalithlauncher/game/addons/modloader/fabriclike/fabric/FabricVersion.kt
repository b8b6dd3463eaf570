package com.prinetec.zalithlauncher.game.addons.modloader.fabriclike.fabric

import com.prinetec.zalithlauncher.game.addons.modloader.AddonVersion

/** A Fabric loader version (e.g. "0.16.9"). */
data class FabricVersion(override val addonVersion: String) : AddonVersion
