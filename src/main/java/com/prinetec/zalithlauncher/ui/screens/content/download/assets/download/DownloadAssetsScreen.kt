/*
 * Shows one project's page and starts the download of one of its files. DownloadAssetsViewModel
 * fetches the project and its file list, and the screen shows one of three things: the error, a
 * progress bar while the list is null, or game-version chips over the filtered files. The heart
 * reads FavoriteProjectsRepository.favorites and writes through the repository on a coroutine.
 * Tapping a file sets the shared resolving flag, gathers matching installs and required projects,
 * hands them to onDownload and clears the flag, so only one file resolves at a time.
 */
package com.prinetec.zalithlauncher.ui.screens.content.download.assets.download

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.download.assets.favorites.FavoriteKey
import com.prinetec.zalithlauncher.game.download.assets.favorites.FavoriteProjectsRepository
import com.prinetec.zalithlauncher.game.download.assets.favorites.ensureFavoritesLoaded
import com.prinetec.zalithlauncher.game.download.assets.favorites.saveProjectFavorite
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformVersion
import com.prinetec.zalithlauncher.game.download.assets.platform.ReleaseType
import com.prinetec.zalithlauncher.game.download.assets.platform.getDependencies
import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager
import com.prinetec.zalithlauncher.ui.AndroidStringText
import com.prinetec.zalithlauncher.ui.androidText
import com.prinetec.zalithlauncher.ui.base.BaseScreen
import com.prinetec.zalithlauncher.ui.components.AnimatedLazyColumn
import com.prinetec.zalithlauncher.ui.screens.NestedNavKey
import com.prinetec.zalithlauncher.ui.screens.NormalNavKey
import com.prinetec.zalithlauncher.ui.screens.TitledNavKey
import com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements.AssetListItem
import com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements.displayName
import com.prinetec.zalithlauncher.ui.screens.main.MainNavKey
import com.prinetec.zalithlauncher.viewmodel.EventViewModel
import com.prinetec.zalithlauncher.viewmodel.sendToast
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * A project's page: its name and summary with the favourite toggle, and its files for the chosen
 * game version. Tapping a file resolves the projects it requires and hands both to [onDownload],
 * with the installed versions of the game versions that the file supports; files that
 * [checkVersion] finds installed are marked.
 */
@Composable
fun DownloadAssetsScreen(
    mainScreenKey: TitledNavKey?,
    currentKey: NestedNavKey,
    downloadScreenKey: TitledNavKey?,
    thisScreenKey: TitledNavKey?,
    assetsKey: NormalNavKey.DownloadAssets,
    eventViewModel: EventViewModel,
    onDownload: (classes: PlatformClasses, version: PlatformVersion, gameVersions: List<Version>, dependencies: List<PlatformVersion>) -> Unit,
    checkVersion: (PlatformVersion) -> Boolean = { false }
) {
    // Keyed by the text form of assetsKey, so project pages whose keys print differently get
    // separate view models; the factory runs only when none exists under that key.
    val viewModel: DownloadAssetsViewModel = viewModel(key = "download_assets_$assetsKey") { DownloadAssetsViewModel(assetsKey) }
    val scope = rememberCoroutineScope()
    // Keyed on Unit, so recompositions do not start it again; it runs once per entry into
    // composition.
    LaunchedEffect(Unit) { ensureFavoritesLoaded() }
    val favorites by FavoriteProjectsRepository.favorites.collectAsStateWithLifecycle()
    val favoriteKey = FavoriteKey(assetsKey.platform, assetsKey.projectId)
    // Null stands for the All chip and lets every file through; remembered only while the screen
    // stays in composition.
    var gameVersion by remember { mutableStateOf<String?>(null) }
    // True while a tapped file is being resolved; it blocks further taps and shows the bar above
    // the list.
    var resolving by remember { mutableStateOf(false) }

    BaseScreen(
        listOf(MainNavKey.Download::class to mainScreenKey, currentKey::class to downloadScreenKey),
        Triple(assetsKey, thisScreenKey, false)
    ) { isVisible ->
        Column(modifier = Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Null until getProject succeeds; meanwhile the header shows the raw project id and
            // the heart is hidden.
            val project = viewModel.project
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(project?.title ?: assetsKey.projectId, style = MaterialTheme.typography.titleLarge)
                    Text(assetsKey.platform.displayName, style = MaterialTheme.typography.labelMedium)
                }
                if (project != null) {
                    // Read at composition, so the click acts on the state the icon showed: a
                    // filled heart removes, an outlined one saves.
                    val favorite = favoriteKey in favorites
                    IconButton(onClick = {
                        scope.launch {
                            if (favorite) {
                                FavoriteProjectsRepository.removeFavorite(assetsKey.platform, assetsKey.projectId)
                            } else {
                                saveProjectFavorite(project, assetsKey.classes)
                                // Only adding gives a toast; removing gives none.
                                eventViewModel.sendToast(androidText(R.string.favorite_added))
                            }
                        }
                    }) {
                        Icon(
                            painterResource(if (favorite) R.drawable.ic_favorite_filled else R.drawable.ic_favorite_outlined),
                            contentDescription = stringResource(R.string.favorite_add)
                        )
                    }
                }
            }
            // Skipped when there is no project, or its summary is null or empty.
            project?.summary?.takeIf { it.isNotEmpty() }?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }

            val versions = viewModel.versions
            val error = viewModel.error
            // The error takes precedence over the list. Refresh calls load, which clears the error
            // first, so the progress bar shows until a list or a new error arrives.
            when {
                error != null -> Column {
                    Text(stringResource(R.string.download_assets_failed_to_get_project))
                    Text(error)
                    TextButton(onClick = { viewModel.load() }) { Text(stringResource(R.string.generic_refresh)) }
                }
                versions == null -> LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                else -> {
                    Row(
                        modifier = Modifier.horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        FilterChip(selected = gameVersion == null, onClick = { gameVersion = null }, label = { Text(stringResource(R.string.generic_all)) })
                        // One chip per game version across all files, in order of first appearance
                        // with repeats dropped; files listing [1.20, 1.19] and [1.20.1, 1.20] give
                        // All, 1.20, 1.19, 1.20.1.
                        versions.flatMap { it.gameVersions }.distinct().forEach { v ->
                            FilterChip(selected = gameVersion == v, onClick = { gameVersion = v }, label = { Text(v) })
                        }
                    }
                    if (resolving) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                    // Only files whose game versions contain the selected one are listed. Each
                    // card's labels are the release type, the loaders and at most the first three
                    // game versions, so a file for five versions shows three.
                    AnimatedLazyColumn(isVisible = isVisible, modifier = Modifier.weight(1f), contentPadding = PaddingValues(vertical = 4.dp)) { lazyScope ->
                        versions.filter { v -> gameVersion.let { it == null || it in v.gameVersions } }.forEach { version ->
                            animatedItem(lazyScope) { yOffset ->
                                AssetListItem(
                                    title = version.title,
                                    summary = version.fileName,
                                    labels = listOf(stringResource(version.releaseType.textId)) + version.loaders + version.gameVersions.take(3),
                                    modifier = Modifier.offset { IntOffset(0, yOffset.roundToPx()) },
                                    onClick = onClick@{
                                        // The flag is set synchronously before launching, so a
                                        // second tap handled before the coroutine runs is dropped
                                        // as well.
                                        if (resolving) return@onClick
                                        resolving = true
                                        scope.launch {
                                            try {
                                                // Installed versions whose game version is one the
                                                // file supports; installs without version info never
                                                // match. A file for 1.20.1 and 1.20 keeps a 1.20.1
                                                // install but not a 1.19 one.
                                                val supported = VersionsManager.versions.value.filter { it.versionInfo?.minecraftVersion in version.gameVersions }
                                                // getDependencies runs before onDownload, so if it
                                                // throws, nothing is handed on and the catch below
                                                // reports it.
                                                onDownload(assetsKey.classes, version, supported, getDependencies(version))
                                            } catch (e: CancellationException) {
                                                // Rethrown so that cancelling the scope, as happens
                                                // when the screen leaves composition, is not shown
                                                // as an error; finally still runs.
                                                throw e
                                            } catch (e: Exception) {
                                                // Other failures are shown as a toast with the
                                                // message, or with the exception text when there is
                                                // no message.
                                                eventViewModel.sendToast(AndroidStringText.Text(e.message ?: e.toString()))
                                            } finally {
                                                // Reached on success, failure and cancellation, so
                                                // the list is unlocked in every case.
                                                resolving = false
                                            }
                                        }
                                    }
                                ) {
                                    // With the default checkVersion, no file is marked.
                                    if (checkVersion(version)) {
                                        Icon(painterResource(R.drawable.ic_check), contentDescription = null, modifier = Modifier.size(20.dp))
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The when has no else, so a new ReleaseType constant fails to compile until it gets a string
 * here.
 */
private val ReleaseType.textId: Int
    get() = when (this) {
        ReleaseType.RELEASE -> R.string.download_assets_release_type_release
        ReleaseType.BETA -> R.string.download_assets_release_type_beta
        ReleaseType.ALPHA -> R.string.download_assets_release_type_alpha
    }
