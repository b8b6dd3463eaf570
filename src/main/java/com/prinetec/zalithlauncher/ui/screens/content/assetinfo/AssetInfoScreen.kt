/*
 * Shows the nested navigation inside an asset info page and runs the download flow for a single
 * asset. The outer key's back stack drives a NavDisplay, and the key on top of that stack is
 * copied back into key.currentKey. A single remembered operation value selects which
 * DownloadSingleOperation step is shown. Choosing a download in DownloadAssetsScreen sets that
 * operation. Its install callback first downloads the asset into the chosen game versions' folder
 * and then downloads its dependencies for those same versions.
 */
package com.prinetec.zalithlauncher.ui.screens.content.assetinfo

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
import com.prinetec.zalithlauncher.ui.screens.NestedNavKey
import com.prinetec.zalithlauncher.ui.screens.NormalNavKey
import com.prinetec.zalithlauncher.ui.screens.TitledNavKey
import com.prinetec.zalithlauncher.ui.screens.navigateTo
import com.prinetec.zalithlauncher.ui.screens.onBack
import com.prinetec.zalithlauncher.ui.screens.rememberTransitionSpec
import com.prinetec.zalithlauncher.ui.screens.content.download.assets.download.DownloadAssetsScreen
import com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements.DownloadSingleOperation
import com.prinetec.zalithlauncher.utils.network.isUsingMobileData
import com.prinetec.zalithlauncher.viewmodel.ErrorViewModel
import com.prinetec.zalithlauncher.viewmodel.EventViewModel

/**
 * Takes the outer screen keys so they can be passed on to DownloadAssetsScreen. Failures from both
 * download calls are reported through submitError.
 */
@Composable
fun AssetInfoScreen(
    key: NestedNavKey.AssetInfo,
    mainScreenKey: TitledNavKey,
    assetInfoScreenKey: TitledNavKey,
    eventViewModel: EventViewModel,
    submitError: (ErrorViewModel.ThrowableMessage) -> Unit
) {
    val backStack = key.backStack
    // Holds the top of the nested stack, or null when the stack is empty. It is passed to
    // DownloadAssetsScreen as thisScreenKey.
    val nestedTopKey = backStack.lastOrNull() as TitledNavKey?
    LaunchedEffect(nestedTopKey) {
        // Runs again whenever the top entry changes, so key.currentKey always follows the visible
        // nested screen, and becomes null once the stack is emptied.
        key.currentKey = nestedTopKey
    }

    // Read here, during composition, because the onDownload lambda below runs outside composition
    // and cannot read LocalContext there.
    val context = LocalContext.current

    //下载单个资源操作
    var operation: DownloadSingleOperation by remember { mutableStateOf<DownloadSingleOperation>(DownloadSingleOperation.None) }

    //加载对应的资源下载操作情况
    DownloadSingleOperation(
        operation = operation,
        onOperationChange = { operation = it },
        doInstall = { classes, version, gameVersions, dependencies ->
            downloadSingleForVersions(
                version,
                gameVersions,
                classes.versionFolder.folderName,
                submitError = submitError
            )
            downloadDependenciesForVersions(
                dependencies,
                gameVersions,
                submitError
            )
        },
        onNavigate = { platform, projectId, classes ->
            backStack.navigateTo(
                NormalNavKey.DownloadAssets(
                    platform = platform,
                    projectId = projectId,
                    classes = classes
                )
            )
        }
    )

    // NavDisplay is only created for a non-empty stack; an empty stack falls through to the blank
    // Box below.
    if (backStack.isNotEmpty()) {
        NavDisplay(
            backStack = backStack,
            modifier = Modifier.fillMaxSize(),
            transitionSpec = rememberTransitionSpec(),
            popTransitionSpec = rememberTransitionSpec(),
            onBack = { backStack.onBack() },
            entryDecorators = listOf(
                rememberSaveableStateHolderNavEntryDecorator(),
                rememberViewModelStoreNavEntryDecorator()
            ),
            entryProvider = entryProvider {
                // DownloadAssets is the only key type given an entry here, so onNavigate only ever
                // pushes this key.
                entry<NormalNavKey.DownloadAssets> { assetsKey ->
                    DownloadAssetsScreen(
                        mainScreenKey = mainScreenKey,
                        currentKey = key,
                        thisScreenKey = nestedTopKey,
                        downloadScreenKey = assetInfoScreenKey,
                        assetsKey = assetsKey,
                        eventViewModel = eventViewModel,
                        onDownload = { classes, version, _, dependencies ->
                            operation = if (isUsingMobileData(context)) {
                                // On mobile data the flow starts with a warning step instead of
                                // version selection. The game versions passed to onDownload are
                                // ignored, because they are chosen later in the flow.
                                DownloadSingleOperation.WarningForMobileData(
                                    platformClasses = classes,
                                    platformVersion = version,
                                    dependencies = dependencies
                                )
                            } else {
                                // Without mobile data it goes straight to version selection,
                                // carrying the chosen platform version and its dependencies.
                                DownloadSingleOperation.SelectVersion(
                                    platformClasses = classes,
                                    platformVersion = version,
                                    dependencies = dependencies
                                )
                            }
                        }
                    )
                }
            }
        )
    } else {
        // Fills the same space as NavDisplay so the surrounding layout keeps its size while
        // nothing is on the stack.
        Box(
            modifier = Modifier.fillMaxSize()
        )
    }
}
