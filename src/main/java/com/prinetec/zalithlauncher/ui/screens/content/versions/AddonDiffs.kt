/*
 * Holds one change per mod loader; each of the three Diff kinds (version swap, removal, new
 * addition) exposes its modloader through loader, so callers can handle the list uniformly.
 */
package com.prinetec.zalithlauncher.ui.screens.content.versions

import com.prinetec.zalithlauncher.game.addons.modloader.ModLoader

/**
 * 描述同一游戏版本的附加组件差异
 */
data class AddonDiffs(
    val list: List<Diff>
) {
    /**
     * Lets callers match entries by loader without knowing which change kind they hold.
     */
    interface Diff {
        val loader: ModLoader
    }

    /**
     * original and updateTo are unchecked strings; nothing here requires them to differ.
     */
    data class VersionChangeDiff(
        val modloader: ModLoader,
        val original: String,
        val updateTo: String
    ) : Diff {
        override val loader: ModLoader
            get() = modloader
    }

    data class RemoveDiff(
        val modloader: ModLoader
    ) : Diff {
        override val loader: ModLoader
            get() = modloader
    }

    /**
     * Only the target version is stored, since no previous version exists.
     */
    data class NewLoadDiff(
        val modloader: ModLoader,
        val version: String
    ) : Diff {
        override val loader: ModLoader
            get() = modloader
    }
}
