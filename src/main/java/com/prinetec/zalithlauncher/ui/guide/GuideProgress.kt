package com.prinetec.zalithlauncher.ui.guide

import com.prinetec.zalithlauncher.setting.launcherMMKV

/** Ids of the launcher's in-app guides. */
object GuideKeys {
    /** The guide of the main screen's rail. */
    const val Main = "main"
}

/** Remembers, across starts, which guides were played. */
object GuideProgress {
    private fun storeKey(key: String) = "guide_played_$key"

    fun markPlayed(key: String) {
        launcherMMKV().putBoolean(storeKey(key), true)
    }

    fun isPlayed(key: String): Boolean = launcherMMKV().getBoolean(storeKey(key), false)
}
