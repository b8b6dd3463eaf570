package com.prinetec.zalithlauncher.ui.screens

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.navigation3.runtime.NavKey
import androidx.navigation3.scene.Scene
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.download.assets.platform.Platform
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses
import com.prinetec.zalithlauncher.game.version.installed.Version

/**
 * A navigation key whose screen has a title.
 */
interface TitledNavKey : NavKey {
    /** String resource of the screen's title. */
    val title: Int
}

/**
 * Keys of the leaf screens.
 */
sealed interface NormalNavKey : TitledNavKey {
    data object SearchMod : NormalNavKey { override val title = R.string.download_category_mod }
    data object SearchSaves : NormalNavKey { override val title = R.string.download_category_saves }
    data object SearchShaders : NormalNavKey { override val title = R.string.download_category_shaders }

    data class DownloadAssets(
        val platform: Platform,
        val projectId: String,
        val classes: PlatformClasses
    ) : NormalNavKey {
        override val title = R.string.generic_search
    }

    /** The parts of a version's settings. */
    sealed interface Versions : NormalNavKey {
        data object UpdateLoader : Versions { override val title = R.string.versions_update_loader }
        data object ServerList : Versions { override val title = R.string.servers_list }
        data object Screenshots : Versions { override val title = R.string.screenshots_manage }
    }
}

/**
 * Keys of the screens that host a back stack of their own.
 */
sealed class NestedNavKey(initial: NavKey) : TitledNavKey {
    val backStack: SnapshotStateList<NavKey> = mutableStateListOf(initial)

    class AssetInfo(
        platform: Platform,
        projectId: String,
        classes: PlatformClasses
    ) : NestedNavKey(NormalNavKey.DownloadAssets(platform, projectId, classes)) {
        override val title = R.string.download_category_favorites
        /** The visible nested screen, kept up to date by the screen. */
        var currentKey: TitledNavKey? = null
    }

    class DownloadMod : NestedNavKey(NormalNavKey.SearchMod) {
        override val title = R.string.download_category_mod
    }

    class DownloadSaves : NestedNavKey(NormalNavKey.SearchSaves) {
        override val title = R.string.download_category_saves
    }

    class DownloadShaders : NestedNavKey(NormalNavKey.SearchShaders) {
        override val title = R.string.download_category_shaders
    }

    class VersionSettings(val version: Version) : NestedNavKey(NormalNavKey.Versions.UpdateLoader) {
        override val title = R.string.versions_manage_settings
    }
}

/** Pushes [key] unless it is already on top. */
fun MutableList<NavKey>.navigateTo(key: NavKey) {
    if (lastOrNull() != key) add(key)
}

/** Pops the top key, keeping the stack's root. */
fun MutableList<NavKey>.onBack() {
    if (size > 1) removeAt(lastIndex)
}

/** The one transition that every NavDisplay of the app uses. */
@Composable
fun <T : Any> rememberTransitionSpec(): AnimatedContentTransitionScope<Scene<T>>.() -> ContentTransform =
    remember { { fadeIn() togetherWith fadeOut() } }
