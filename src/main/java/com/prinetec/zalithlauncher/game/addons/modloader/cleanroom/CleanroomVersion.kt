package com.prinetec.zalithlauncher.game.addons.modloader.cleanroom

import com.prinetec.zalithlauncher.game.addons.modloader.AddonVersion

/** A Cleanroom release, named as on its release list. */
data class CleanroomVersion(override val addonVersion: String) : AddonVersion
