/*
 * Lays out the download area as a navigation rail of four categories beside a NavDisplay over one
 * shared back stack. The stack's first key decides which category is selected. Picking another
 * category replaces the whole stack with a fresh root key, while picking the selected one drops
 * everything above its root. The mod, saves and shaders screens each report their inner key
 * through a remembered slot and setter held here. The favourites list pushes AssetInfo keys onto
 * the same stack.
 */
package com.prinetec.zalithlauncher.ui.screens.content

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.navigation3.rememberViewModelStoreNavEntryDecorator
import androidx.navigation3.runtime.NavKey
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberSaveableStateHolderNavEntryDecorator
import androidx.navigation3.ui.NavDisplay
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.download.assets.favorites.FavoriteEntry
import com.prinetec.zalithlauncher.game.download.assets.favorites.FavoriteProjectsRepository
import com.prinetec.zalithlauncher.game.download.assets.favorites.ensureFavoritesLoaded
import com.prinetec.zalithlauncher.game.download.assets.favorites.refreshRemoteEntries
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses
import com.prinetec.zalithlauncher.ui.screens.NestedNavKey
import com.prinetec.zalithlauncher.ui.screens.TitledNavKey
import com.prinetec.zalithlauncher.ui.screens.content.assetinfo.AssetInfoScreen
import com.prinetec.zalithlauncher.ui.screens.content.download.DownloadModScreen
import com.prinetec.zalithlauncher.ui.screens.content.download.DownloadSavesScreen
import com.prinetec.zalithlauncher.ui.screens.content.download.DownloadShadersScreen
import com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements.AssetListItem
import com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements.displayName
import com.prinetec.zalithlauncher.ui.screens.content.download.game.refreshIcon
import com.prinetec.zalithlauncher.ui.screens.main.MainNavKey
import com.prinetec.zalithlauncher.ui.screens.navigateTo
import com.prinetec.zalithlauncher.ui.screens.onBack
import com.prinetec.zalithlauncher.ui.screens.rememberTransitionSpec
import com.prinetec.zalithlauncher.viewmodel.ErrorViewModel
import com.prinetec.zalithlauncher.viewmodel.EventViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlin.reflect.KClass

/** The Favorites tab's list. */
private data object FavoritesNavKey : TitledNavKey {
    /**
     * The cast of the top key in DownloadScreen depends on every key pushed on this stack being a
     * TitledNavKey.
     */
    override val title = R.string.download_category_favorites
}

/**
 * One rail entry: its icon and label, the key class tested against the stack's root to decide
 * selection, and a factory for a fresh root key.
 */
private class DownloadCategory(
    val icon: @Composable () -> Unit,
    val nameId: Int,
    val keyClass: KClass<*>,
    val newKey: () -> NavKey
)

/**
 * The order here is the order of the rail items; the Favorites factory returns the same data
 * object every time.
 */
private val categories = listOf(
    DownloadCategory(downloadCategoryModIcon, R.string.download_category_mod, NestedNavKey.DownloadMod::class) { NestedNavKey.DownloadMod() },
    DownloadCategory(downloadCategorySavesIcon, R.string.download_category_saves, NestedNavKey.DownloadSaves::class) { NestedNavKey.DownloadSaves() },
    DownloadCategory(downloadCategoryShadersIcon, R.string.download_category_shaders, NestedNavKey.DownloadShaders::class) { NestedNavKey.DownloadShaders() },
    DownloadCategory(downloadCategoryFavoritesIcon, R.string.download_category_favorites, FavoritesNavKey::class) { FavoritesNavKey }
)

/**
 * The Download screen: category tabs (Mod, Saves, Shaders, Favorites) beside the shown category.
 * Each category starts its own back stack; a favourite opens its asset info on top of the list.
 */
@Composable
fun DownloadScreen(
    mainScreenKey: TitledNavKey?,
    eventViewModel: EventViewModel,
    submitError: (ErrorViewModel.ThrowableMessage) -> Unit
) {
    // Starts on the mod category; the rail's onClick clears and refills the stack in one handler.
    val backStack = remember { mutableStateListOf<NavKey>(NestedNavKey.DownloadMod()) }
    // The top key, passed to every entry; last() throws on an empty stack and the cast throws for
    // a key that is not a TitledNavKey.
    val downloadScreenKey = backStack.last() as TitledNavKey
    // The key shown inside each category's own back stack, as the category reports it.
    var modKey by remember { mutableStateOf<TitledNavKey?>(null) }
    // These slots live in DownloadScreen rather than in the entries, so a category's reported key
    // is still held after switching to another tab and back.
    var savesKey by remember { mutableStateOf<TitledNavKey?>(null) }
    var shadersKey by remember { mutableStateOf<TitledNavKey?>(null) }

    Row(modifier = Modifier.fillMaxSize()) {
        NavigationRail(modifier = Modifier.fillMaxHeight()) {
            // Selection follows the root, not the top: with the stack [FavoritesNavKey, AssetInfo]
            // the Favorites item is selected.
            categories.forEach { category ->
                val selected = category.keyClass.isInstance(backStack.first())
                // Tapping the selected item keeps its existing root key and drops everything above
                // it, e.g. [FavoritesNavKey, AssetInfo] becomes [FavoritesNavKey]; tapping another
                // item replaces the whole stack with a new root from newKey.
                NavigationRailItem(
                    selected = selected,
                    onClick = {
                        val root = if (selected) backStack.first() else category.newKey()
                        backStack.clear()
                        backStack.add(root)
                    },
                    icon = category.icon,
                    label = { Text(stringResource(category.nameId)) }
                )
            }
        }
        // The decorators give each entry its own saveable state holder and ViewModelStore, so its
        // rememberSaveable state and scoped ViewModels belong to that entry.
        NavDisplay(
            backStack = backStack,
            modifier = Modifier.fillMaxSize(),
            onBack = { backStack.onBack() },
            entryDecorators = listOf(
                rememberSaveableStateHolderNavEntryDecorator(),
                rememberViewModelStoreNavEntryDecorator()
            ),
            transitionSpec = rememberTransitionSpec(),
            popTransitionSpec = rememberTransitionSpec(),
            entryProvider = entryProvider {
                // Each category screen gets its own key slot and a setter that writes back here,
                // plus the current top key of this stack.
                entry<NestedNavKey.DownloadMod> { key ->
                    DownloadModScreen(key, mainScreenKey, downloadScreenKey, modKey, { modKey = it }, submitError, eventViewModel)
                }
                entry<NestedNavKey.DownloadSaves> { key ->
                    DownloadSavesScreen(key, mainScreenKey, downloadScreenKey, savesKey, { savesKey = it }, submitError, eventViewModel)
                }
                entry<NestedNavKey.DownloadShaders> { key ->
                    DownloadShadersScreen(key, mainScreenKey, downloadScreenKey, shadersKey, { shadersKey = it }, submitError, eventViewModel)
                }
                entry<FavoritesNavKey> {
                    // Opening a favourite pushes an AssetInfo key built from its platform, project
                    // id and classes above the list, so going back returns to the favourites.
                    FavoritesList(
                        onOpen = { entry ->
                            backStack.navigateTo(NestedNavKey.AssetInfo(entry.key.platform, entry.key.projectId, entry.project.classes))
                        },
                        submitError = submitError
                    )
                }
                // When mainScreenKey is null, MainNavKey.Download is passed as the main screen
                // key.
                entry<NestedNavKey.AssetInfo> { key ->
                    AssetInfoScreen(key, mainScreenKey ?: MainNavKey.Download, downloadScreenKey, eventViewModel, submitError)
                }
            }
        )
    }
}

/**
 * The saved favourites, most recently followed first: tap one to open it, remove it, or refresh
 * them all from their platforms.
 */
@Composable
private fun FavoritesList(
    onOpen: (FavoriteEntry) -> Unit,
    submitError: (ErrorViewModel.ThrowableMessage) -> Unit
) {
    // Captured during composition because the error text is built later inside the coroutine.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val favorites by FavoriteProjectsRepository.favorites.collectAsStateWithLifecycle()
    // True while a refresh runs; it disables the refresh button, so this screen cannot start
    // overlapping refreshes.
    var refreshing by remember { mutableStateOf(false) }
    // Keyed on Unit, so the load is requested once each time the list enters composition.
    LaunchedEffect(Unit) { ensureFavoritesLoaded() }

    Column(modifier = Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.download_category_favorites), style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
            IconButton(
                enabled = !refreshing,
                onClick = {
                    refreshing = true
                    scope.launch {
                        // Cancellation is rethrown, so leaving the screen stops the refresh
                        // without reporting an error. Any other exception is reported with its
                        // message, or its toString when the message is null. The finally block
                        // re-enables the button in both cases.
                        try {
                            refreshRemoteEntries()
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            submitError(ErrorViewModel.ThrowableMessage(context.getString(R.string.generic_error), e.message ?: e.toString()))
                        } finally {
                            refreshing = false
                        }
                    }
                },
                content = refreshIcon
            )
        }
        // Sorted again on every recomposition; a later followedAt comes first.
        val entries = favorites.values.sortedByDescending { it.project.followedAt }
        if (entries.isEmpty()) Text(stringResource(R.string.favorites_empty))
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp), contentPadding = PaddingValues(vertical = 4.dp)) {
            // LazyColumn requires these keys to be unique; they also let rows keep their state
            // when the order changes.
            items(entries, key = { it.key.toString() }) { entry ->
                AssetListItem(
                    title = entry.project.title,
                    summary = entry.project.summary,
                    labels = listOf(entry.key.platform.displayName, stringResource(entry.project.classes.nameId)),
                    onClick = { onOpen(entry) }
                ) {
                    // The row goes away only once the collected favorites flow no longer holds
                    // that entry.
                    IconButton(onClick = { scope.launch { FavoriteProjectsRepository.removeFavorite(entry.key.platform, entry.key.projectId) } }) {
                        Icon(painterResource(R.drawable.ic_delete_outlined), contentDescription = stringResource(R.string.generic_delete))
                    }
                }
            }
        }
    }
}

/**
 * A when over the enum with no else must be exhaustive, so a new PlatformClasses constant will not
 * compile until it gets a label here.
 */
private val PlatformClasses.nameId: Int
    get() = when (this) {
        PlatformClasses.MOD -> R.string.download_category_mod
        PlatformClasses.SAVES -> R.string.download_category_saves
        PlatformClasses.SHADERS -> R.string.download_category_shaders
    }
