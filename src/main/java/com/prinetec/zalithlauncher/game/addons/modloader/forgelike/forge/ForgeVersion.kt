package com.prinetec.zalithlauncher.game.addons.modloader.forgelike.forge

import com.prinetec.zalithlauncher.game.addons.modloader.AddonVersion

/** A Forge version for one game version, as in the Forge version list (e.g. "47.3.0"). */
data class ForgeVersion(override val addonVersion: String) : AddonVersion
