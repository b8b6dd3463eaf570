/*
 * Runs the saves download flow inside a nested navigation stack, where a search screen opens an
 * asset detail screen and a download request from that screen becomes a DownloadSingleOperation
 * state. The DownloadSingleOperation composable then steps through that state and finally calls
 * the install callback. The back stack comes from the nested key, and its top entry is reported
 * upward each time it changes. On install, the chosen version goes to downloadSingleForVersions
 * with the saves version folder name and a cache step, and then dependencies are downloaded for
 * the same versions.
 */
package com.prinetec.zalithlauncher.ui.screens.content.download

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.navigation3.rememberViewModelStoreNavEntryDecorator
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberSaveableStateHolderNavEntryDecorator
import androidx.navigation3.ui.NavDisplay
import com.prinetec.zalithlauncher.game.download.assets.downloadDependenciesForVersions
import com.prinetec.zalithlauncher.game.download.assets.downloadSingleForVersions
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses
import com.prinetec.zalithlauncher.ui.screens.NestedNavKey
import com.prinetec.zalithlauncher.ui.screens.NormalNavKey
import com.prinetec.zalithlauncher.ui.screens.TitledNavKey
import com.prinetec.zalithlauncher.ui.screens.navigateTo
import com.prinetec.zalithlauncher.ui.screens.onBack
import com.prinetec.zalithlauncher.ui.screens.rememberTransitionSpec
import com.prinetec.zalithlauncher.ui.screens.content.download.assets.download.DownloadAssetsScreen
import com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements.DownloadSingleOperation
import com.prinetec.zalithlauncher.ui.screens.content.download.assets.search.SearchSavesScreen
import com.prinetec.zalithlauncher.utils.network.isUsingMobileData
import com.prinetec.zalithlauncher.viewmodel.ErrorViewModel
import com.prinetec.zalithlauncher.viewmodel.EventViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The three titled keys are passed down unchanged to the child screens. submitError is handed to
 * both download helpers.
 */
@Composable
fun DownloadSavesScreen(
    key: NestedNavKey.DownloadSaves,
    mainScreenKey: TitledNavKey?,
    downloadScreenKey: TitledNavKey?,
    downloadSavesScreenKey: TitledNavKey?,
    onCurrentKeyChange: (TitledNavKey?) -> Unit,
    submitError: (ErrorViewModel.ThrowableMessage) -> Unit,
    eventViewModel: EventViewModel
) {
    val backStack = key.backStack
    // The cast requires every entry on this stack to be a TitledNavKey; an empty stack gives null,
    // which is forwarded as the current key.
    val stackTopKey = backStack.lastOrNull() as TitledNavKey?
    LaunchedEffect(stackTopKey) {
        onCurrentKeyChange(stackTopKey)
    }

    val context = LocalContext.current
    // Remembered across recompositions and starting at None, this state is shared by two writers:
    // the download screen's onDownload sets it, and the operation handler advances or resets it
    // through onOperationChange.
    var operation by remember { mutableStateOf<DownloadSingleOperation>(DownloadSingleOperation.None) }
    // onNavigate pushes a DownloadAssets entry with whatever classes the handler supplies, unlike
    // the search screen, which always uses SAVES.
    DownloadSingleOperation(
        operation = operation,
        onOperationChange = { operation = it },
        onNavigate = { platform, id, classes ->
            backStack.navigateTo(NormalNavKey.DownloadAssets(platform, id, classes))
        },
        doInstall = { classes, version, versions, dependencies ->
            downloadSingleForVersions(
                version = version,
                versions = versions,
                assetsFolder = classes.versionFolder.folderName,
                movePath = { file, _ -> file },
                cacheInit = { file, folder ->
                    CoroutineScope(Dispatchers.IO).launch {
                        folder.getCache().saveToLocalCache(file)
                    }
                },
                submitError = submitError
            )
            downloadDependenciesForVersions(
                dependencies = dependencies,
                versions = versions,
                submitError = submitError
            )
        }
    )

    // NavDisplay is only built when the stack has at least one entry.
    if (backStack.isNotEmpty()) {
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
                // The search screen's third callback argument is dropped and the classes are fixed
                // to SAVES for every opened asset.
                entry<NormalNavKey.SearchSaves> {
                    SearchSavesScreen(
                        mainScreenKey = mainScreenKey,
                        downloadScreenKey = downloadScreenKey,
                        currentKey = key,
                        downloadSavesScreenKey = downloadSavesScreenKey,
                        onOpenAssets = { platform, id, _ ->
                            backStack.navigateTo(NormalNavKey.DownloadAssets(platform, id, PlatformClasses.SAVES))
                        }
                    )
                }

                // The third argument of onDownload is dropped. Only classes, version and
                // dependencies are stored in the operation.
                entry<NormalNavKey.DownloadAssets> { assetsKey ->
                    DownloadAssetsScreen(
                        mainScreenKey = mainScreenKey,
                        currentKey = key,
                        downloadScreenKey = downloadScreenKey,
                        thisScreenKey = downloadSavesScreenKey,
                        assetsKey = assetsKey,
                        eventViewModel = eventViewModel,
                        onDownload = { classes, version, _, dependencies ->
                            operation = if (isUsingMobileData(context)){
                                // On mobile data the user is warned first; otherwise version
                                // selection opens directly with the same classes, version and
                                // dependencies.
                                DownloadSingleOperation.WarningForMobileData(classes, version, dependencies)
                            } else {
                                DownloadSingleOperation.SelectVersion(classes, version, dependencies)
                            }
                        }
                    )
                }
            }
        )
    } else {
        // With an empty stack, an empty full-size box keeps the layout in place.
        Box(modifier = Modifier.fillMaxSize())
    }
}
