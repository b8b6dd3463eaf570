package com.prinetec.zalithlauncher.game.addons.modloader

/** A selectable version of a loader or other game addon. */
interface AddonVersion {
    val addonVersion: String
}
