package com.prinetec.zalithlauncher.game.addons.modloader.fabriclike.quilt

import com.prinetec.zalithlauncher.game.addons.modloader.AddonVersion

/** A Quilt loader version. */
data class QuiltVersion(override val addonVersion: String) : AddonVersion
