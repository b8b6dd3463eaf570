/*
 * Hosts a nested navigation stack for finding and downloading shaders. The key's backStack feeds a
 * NavDisplay with two entries, a search screen and an asset detail screen; picking a search result
 * pushes a DownloadAssets key with PlatformClasses.SHADERS. When a version is chosen on the detail
 * screen, the shared `operation` state is set and DownloadSingleOperation renders the matching
 * dialog. Its doInstall callback installs the chosen file and then its dependencies into the
 * target game versions. The key at the top of the stack is reported upward each time it changes.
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
import com.prinetec.zalithlauncher.ui.screens.content.download.assets.search.SearchShadersScreen
import com.prinetec.zalithlauncher.utils.network.isUsingMobileData
import com.prinetec.zalithlauncher.viewmodel.ErrorViewModel
import com.prinetec.zalithlauncher.viewmodel.EventViewModel

/**
 * 用于下载光影
 */
@Composable
fun DownloadShadersScreen(
    key: NestedNavKey.DownloadShaders,
    mainScreenKey: TitledNavKey?,
    downloadScreenKey: TitledNavKey?,
    downloadShadersScreenKey: TitledNavKey?,
    onCurrentKeyChange: (TitledNavKey?) -> Unit,
    submitError: (ErrorViewModel.ThrowableMessage) -> Unit,
    eventViewModel: EventViewModel
) {
    val backStack = key.backStack
    // lastOrNull yields null for an empty stack. The cast requires every key pushed onto this
    // stack to be a TitledNavKey.
    val stackTopKey = backStack.lastOrNull() as TitledNavKey?

    LaunchedEffect(stackTopKey) {
        // Keyed on the top key, so the effect reruns after each push or pop. The parent then
        // learns which screen is showing, and gets null once the stack is empty.
        onCurrentKeyChange(stackTopKey)
    }

    // Read here because the onDownload callback runs outside composition and needs it for the
    // mobile data check.
    val context = LocalContext.current
    // Starts as None, meaning no dialog. It is reset through onOperationChange.
    var operation by remember { mutableStateOf<DownloadSingleOperation>(DownloadSingleOperation.None) }

    // Composed outside the NavDisplay branch, so its dialogs do not depend on which entry is
    // showing or whether the stack is empty. onNavigate passes the classes it receives instead of
    // a fixed SHADERS value. doInstall runs the single download before the dependency download,
    // and both report failures through submitError.
    DownloadSingleOperation(
        operation = operation,
        onOperationChange = { operation = it },
        doInstall = { classes, version, targetVersions, dependencies ->
            downloadSingleForVersions(
                version = version,
                versions = targetVersions,
                assetsFolder = classes.versionFolder.folderName,
                submitError = submitError
            )

            downloadDependenciesForVersions(
                dependencies = dependencies,
                versions = targetVersions,
                submitError = submitError
            )
        },
        onNavigate = { platform, id, classes ->
            backStack.navigateTo(
                key = NormalNavKey.DownloadAssets(
                    platform = platform,
                    projectId = id,
                    classes = classes
                )
            )
        }
    )

    // With no keys there is nothing to display, so NavDisplay is only composed while the stack
    // holds at least one key.
    if (backStack.isNotEmpty()) {
        // The two decorators give each entry its own saved UI state and ViewModel store for as
        // long as it stays on the stack. Push and pop use the same transition spec.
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
                // The third argument of navigateToDownload is ignored, and the pushed key always
                // uses SHADERS as its classes.
                entry<NormalNavKey.SearchShaders> {
                    SearchShadersScreen(
                        mainScreenKey = mainScreenKey,
                        downloadScreenKey = downloadScreenKey,
                        currentScreenKey = key,
                        thisScreenKey = downloadShadersScreenKey,
                        navigateToDownload = { platform, projectId, _ ->
                            backStack.navigateTo(
                                key = NormalNavKey.DownloadAssets(
                                    platform = platform,
                                    projectId = projectId,
                                    classes = PlatformClasses.SHADERS
                                )
                            )
                        }
                    )
                }
                // `it` is the DownloadAssets key that was pushed, so its platform, projectId and
                // classes reach the detail screen as assetsKey.
                entry<NormalNavKey.DownloadAssets> {
                    DownloadAssetsScreen(
                        mainScreenKey = mainScreenKey,
                        currentKey = key,
                        downloadScreenKey = downloadScreenKey,
                        thisScreenKey = downloadShadersScreenKey,
                        assetsKey = it,
                        eventViewModel = eventViewModel,
                        onDownload = { classes, version, _, dep ->
                            operation = if (isUsingMobileData(context)) {
                                // On mobile data, the user sees a warning before version
                                // selection. The warning carries the same classes, version and
                                // dependencies.
                                DownloadSingleOperation.WarningForMobileData(
                                    platformClasses = classes,
                                    platformVersion = version,
                                    dependencies = dep
                                )
                            } else {
                                // Without mobile data, the flow goes straight to choosing the
                                // target game versions.
                                DownloadSingleOperation.SelectVersion(
                                    platformClasses = classes,
                                    platformVersion = version,
                                    dependencies = dep
                                )
                            }
                        }
                    )
                }
            }
        )
    } else {
        // An empty box that fills the space while the stack has no keys.
        Box(Modifier.fillMaxSize())
    }
}
