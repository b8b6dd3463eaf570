/*
 * Searches one kind of content on a chosen platform and lists one page of results. Each of the
 * three public screens fixes the content class and its navigation keys, then delegates to
 * SearchAssetsScreen; only the mod screen forwards platform changes and installed marks.
 * SearchAssetsScreen keeps no search state of its own. The query, platform, page, result and error
 * live in SearchAssetsViewModel, one per content class, and every button calls back into it.
 */
package com.prinetec.zalithlauncher.ui.screens.content.download.assets.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation3.runtime.NavKey
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.download.assets.favorites.FavoriteKey
import com.prinetec.zalithlauncher.game.download.assets.favorites.FavoriteProjectsRepository
import com.prinetec.zalithlauncher.game.download.assets.favorites.ensureFavoritesLoaded
import com.prinetec.zalithlauncher.game.download.assets.favorites.saveSearchDataFavorite
import com.prinetec.zalithlauncher.game.download.assets.platform.Platform
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses
import com.prinetec.zalithlauncher.ui.base.BaseScreen
import com.prinetec.zalithlauncher.ui.components.AnimatedLazyColumn
import com.prinetec.zalithlauncher.ui.screens.NestedNavKey
import com.prinetec.zalithlauncher.ui.screens.NormalNavKey
import com.prinetec.zalithlauncher.ui.screens.TitledNavKey
import com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements.AssetListItem
import com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements.displayName
import com.prinetec.zalithlauncher.ui.screens.main.MainNavKey
import kotlinx.coroutines.launch
import kotlin.reflect.KClass

/**
 * Passes onPlatformChanged and checkProject, so installed mods are marked and the caller learns
 * which platform is in use.
 */
@Composable
fun SearchModScreen(
    mainScreenKey: TitledNavKey?,
    downloadScreenKey: TitledNavKey?,
    currentKey: NestedNavKey.DownloadMod,
    downloadModScreenKey: TitledNavKey?,
    onPlatformChanged: (Platform) -> Unit,
    checkProject: (String) -> Boolean,
    onNavigateAssets: (platform: Platform, projectId: String, classes: PlatformClasses) -> Unit
) = SearchAssetsScreen(
    parents = listOf(MainNavKey.Download::class to mainScreenKey, currentKey::class to downloadScreenKey),
    screen = Triple(NormalNavKey.SearchMod, downloadModScreenKey, false),
    classes = PlatformClasses.MOD,
    onOpen = onNavigateAssets,
    onPlatformChanged = onPlatformChanged,
    checkProject = checkProject
)

/**
 * Uses the defaults, so no result is marked installed and platform changes are not reported.
 */
@Composable
fun SearchSavesScreen(
    mainScreenKey: TitledNavKey?,
    downloadScreenKey: TitledNavKey?,
    currentKey: NestedNavKey.DownloadSaves,
    downloadSavesScreenKey: TitledNavKey?,
    onOpenAssets: (platform: Platform, projectId: String, classes: PlatformClasses) -> Unit
) = SearchAssetsScreen(
    parents = listOf(MainNavKey.Download::class to mainScreenKey, currentKey::class to downloadScreenKey),
    screen = Triple(NormalNavKey.SearchSaves, downloadSavesScreenKey, false),
    classes = PlatformClasses.SAVES,
    onOpen = onOpenAssets
)

/**
 * Wired the same way as the saves search.
 */
@Composable
fun SearchShadersScreen(
    mainScreenKey: TitledNavKey?,
    downloadScreenKey: TitledNavKey?,
    currentScreenKey: NestedNavKey.DownloadShaders,
    thisScreenKey: TitledNavKey?,
    navigateToDownload: (platform: Platform, projectId: String, classes: PlatformClasses) -> Unit
) = SearchAssetsScreen(
    parents = listOf(MainNavKey.Download::class to mainScreenKey, currentScreenKey::class to downloadScreenKey),
    screen = Triple(NormalNavKey.SearchShaders, thisScreenKey, false),
    classes = PlatformClasses.SHADERS,
    onOpen = navigateToDownload
)

/**
 * Query field, platform switch, one page of results and the page buttons. A result opens its
 * project through [onOpen]; its heart saves it as a favourite; installed ones ([checkProject]) are
 * marked.
 */
@Composable
private fun SearchAssetsScreen(
    parents: List<Pair<KClass<*>, TitledNavKey?>>,
    screen: Triple<NavKey, TitledNavKey?, Boolean>,
    classes: PlatformClasses,
    onOpen: (Platform, String, PlatformClasses) -> Unit,
    onPlatformChanged: (Platform) -> Unit = {},
    checkProject: (String) -> Boolean = { false }
) {
    // Keyed by content class, so the mod, saves and shader searches keep separate queries and
    // results.
    val viewModel: SearchAssetsViewModel = viewModel(key = "search_assets_$classes") { SearchAssetsViewModel(classes) }
    val platform = viewModel.platform
    // Runs on first composition and again on each platform change, telling the caller the current
    // platform.
    LaunchedEffect(platform) { onPlatformChanged(platform) }
    // Keyed on Unit, so it runs once per entry into composition.
    LaunchedEffect(Unit) { ensureFavoritesLoaded() }
    val favorites by FavoriteProjectsRepository.favorites.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()

    BaseScreen(parents, screen) { isVisible ->
        Column(modifier = Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Typing only updates the view model's query. Nothing is searched until the
                // keyboard's search action or the button, and both ask for index 0, the first
                // page.
                OutlinedTextField(
                    value = viewModel.query,
                    onValueChange = { viewModel.query = it },
                    modifier = Modifier.weight(1f),
                    label = { Text(stringResource(R.string.download_assets_filter_search_name)) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = { viewModel.search(0) })
                )
                IconButton(onClick = { viewModel.search(0) }) {
                    Icon(painterResource(R.drawable.ic_search), contentDescription = stringResource(R.string.generic_search))
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.download_assets_filter_search_platform))
                // Only the platforms this class lists get a chip; tapping one leaves the switch
                // and any new search to changePlatform.
                classes.platforms.forEach {
                    FilterChip(selected = it == platform, onClick = { viewModel.changePlatform(it) }, label = { Text(it.displayName) })
                }
            }

            val result = viewModel.result
            val error = viewModel.error
            // As on the project page, the error takes precedence; refresh searches the page stored
            // in the view model, not the first.
            when {
                error != null -> Column {
                    Text(stringResource(R.string.download_assets_failed_to_get_result))
                    Text(error)
                    TextButton(onClick = { viewModel.search(viewModel.page) }) { Text(stringResource(R.string.generic_refresh)) }
                }
                result == null -> LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                else -> {
                    AnimatedLazyColumn(
                        isVisible = isVisible,
                        modifier = Modifier.weight(1f),
                        contentPadding = PaddingValues(vertical = 4.dp)
                    ) { lazyScope ->
                        result.assets.forEach { (data, translation) ->
                            animatedItem(lazyScope) { yOffset ->
                                val favorite = FavoriteKey(data.platform(), data.projectId) in favorites
                                // With a translation, its name comes first: name X and title Y
                                // show as X | Y. The author is the only label and is dropped when
                                // null.
                                AssetListItem(
                                    title = translation?.let { "${it.name} | ${data.title}" } ?: data.title,
                                    summary = data.summary,
                                    labels = listOfNotNull(data.author),
                                    onClick = { onOpen(data.platform(), data.projectId, classes) },
                                    modifier = Modifier.offset { IntOffset(0, yOffset.roundToPx()) }
                                ) {
                                    // Only the project id is checked, whatever the platform.
                                    if (checkProject(data.projectId)) {
                                        Icon(painterResource(R.drawable.ic_check), contentDescription = null, modifier = Modifier.size(20.dp))
                                    }
                                    // The heart always calls saveSearchDataFavorite; favorite
                                    // decides only which icon is drawn.
                                    IconButton(onClick = { scope.launch { saveSearchDataFavorite(data, classes) } }) {
                                        Icon(
                                            painterResource(if (favorite) R.drawable.ic_favorite_filled else R.drawable.ic_favorite_outlined),
                                            contentDescription = stringResource(R.string.favorite_add)
                                        )
                                    }
                                }
                            }
                        }
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // search takes a 0-based index while currentPage is 1-based. Previous
                        // therefore asks for currentPage - 2 and next for currentPage: on page 3,
                        // previous searches index 1 (page 2) and next searches index 3 (page 4).
                        TextButton(enabled = result.currentPage > 1, onClick = { viewModel.search(result.currentPage - 2) }) {
                            Text(stringResource(R.string.download_assets_result_previous_page))
                        }
                        // The 1-based page against the total, as in 3 / 10.
                        Text("${result.currentPage} / ${result.totalPages}")
                        // Disabled when the result reports itself as the last page.
                        TextButton(enabled = !result.isLastPage, onClick = { viewModel.search(result.currentPage) }) {
                            Text(stringResource(R.string.download_assets_result_next_page))
                        }
                    }
                }
            }
        }
    }
}
