/*
 * Shows the nested mod-download flow: a back stack of navigation keys drawn by NavDisplay, with a
 * search entry and an asset-detail entry. Whenever the top key changes, it is reported upward, and
 * for those two entries the installed mods of the current game version are rescanned into a view
 * model that both entries share. The installed project ids, tagged with the view model's current
 * platform, go to a DownloadSingleOperation dialog flow. The asset screen's download button sets
 * that flow's state, and its install callback fetches the chosen file and then its dependencies.
 * Download failures are passed to submitError.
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
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberSaveableStateHolderNavEntryDecorator
import androidx.navigation3.ui.NavDisplay
import androidx.lifecycle.viewmodel.navigation3.rememberViewModelStoreNavEntryDecorator
import com.prinetec.zalithlauncher.game.download.assets.downloadDependenciesForVersions
import com.prinetec.zalithlauncher.game.download.assets.downloadSingleForVersions
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager
import com.prinetec.zalithlauncher.ui.screens.NestedNavKey
import com.prinetec.zalithlauncher.ui.screens.NormalNavKey
import com.prinetec.zalithlauncher.ui.screens.TitledNavKey
import com.prinetec.zalithlauncher.ui.screens.navigateTo
import com.prinetec.zalithlauncher.ui.screens.onBack
import com.prinetec.zalithlauncher.ui.screens.rememberTransitionSpec
import com.prinetec.zalithlauncher.ui.screens.content.download.assets.download.DownloadAssetsScreen
import com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements.DownloadSingleOperation
import com.prinetec.zalithlauncher.ui.screens.content.download.assets.search.SearchModScreen
import com.prinetec.zalithlauncher.utils.network.isUsingMobileData
import com.prinetec.zalithlauncher.viewmodel.ErrorViewModel
import com.prinetec.zalithlauncher.viewmodel.EventViewModel

/**
 * 下载 Mod 页面
 */
@Composable
fun DownloadModScreen(
    key: NestedNavKey.DownloadMod,
    mainScreenKey: TitledNavKey?,
    downloadScreenKey: TitledNavKey?,
    downloadModScreenKey: TitledNavKey?,
    onCurrentKeyChange: (TitledNavKey?) -> Unit,
    submitError: (ErrorViewModel.ThrowableMessage) -> Unit,
    eventViewModel: EventViewModel
) {
    val backStack = key.backStack
    // lastOrNull gives null when the back stack is empty, so the top key can be null before
    // anything has been pushed.
    val stackTopKey = backStack.lastOrNull() as TitledNavKey?
    val downloadModViewModel: DownloadModViewModel = viewModel(key = "download_mod_installed")
    //更新当前的key，并刷新已安装的 Mod 列表
    LaunchedEffect(stackTopKey) {
        onCurrentKeyChange(stackTopKey)
        // Keys other than these two are still reported upward but leave the installed list as it
        // is; returning from DownloadAssets to SearchMod changes the top key and so triggers a
        // fresh scan.
        if (stackTopKey is NormalNavKey.SearchMod || stackTopKey is NormalNavKey.DownloadAssets) {
            downloadModViewModel.scan(VersionsManager.currentVersion.value)
        }
    }

    val context = LocalContext.current
    val installedByProject = downloadModViewModel.installedByProject
    val currentPlatform = downloadModViewModel.currentPlatform
    // Rebuilt only when the installed map or the platform changes, and it holds one entry: for
    // platform P with installed keys {a, b} the result is {P: {a, b}}, so only projects on that
    // platform count as installed.
    val installedProjects = remember(installedByProject, currentPlatform) {
        mapOf(downloadModViewModel.currentPlatform to installedByProject.keys.toSet())
    }

    // Uses plain remember rather than rememberSaveable, so a pending dialog step is not restored
    // if the composition is recreated.
    var operation by remember { mutableStateOf<DownloadSingleOperation>(DownloadSingleOperation.None) }
    // The dialogs are drawn from operation; doInstall queues the selected file into the folder
    // named by the class's versionFolder and then queues its dependencies, and both calls report
    // failures through submitError.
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
            downloadDependenciesForVersions(dependencies, gameVersions, submitError)
        },
        installedProjects = installedProjects,
        onNavigate = { platform, projectId, classes ->
            backStack.navigateTo(NormalNavKey.DownloadAssets(platform, projectId, classes))
        }
    )

    if (backStack.isNotEmpty()) {
        NavDisplay(
            backStack = backStack,
            modifier = Modifier.fillMaxSize(),
            onBack = { backStack.onBack() },
            entryDecorators = listOf(
                rememberSaveableStateHolderNavEntryDecorator(),
                rememberViewModelStoreNavEntryDecorator(),
            ),
            transitionSpec = rememberTransitionSpec(),
            popTransitionSpec = rememberTransitionSpec(),
            entryProvider = entryProvider {
                // Navigation from search always passes PlatformClasses.MOD and drops the class
                // argument, while onNavigate from the dialog keeps the class it was given.
                entry<NormalNavKey.SearchMod> {
                    SearchModScreen(
                        mainScreenKey = mainScreenKey,
                        downloadScreenKey = downloadScreenKey,
                        currentKey = key,
                        downloadModScreenKey = downloadModScreenKey,
                        onPlatformChanged = downloadModViewModel::onPlatformChanged,
                        checkProject = downloadModViewModel::checkProject,
                        onNavigateAssets = { platform, projectId, _ ->
                            backStack.navigateTo(NormalNavKey.DownloadAssets(platform, projectId, PlatformClasses.MOD))
                        }
                    )
                }
                // it is the DownloadAssets key on top of the stack, which carries the platform,
                // project id and class that the detail screen loads.
                entry<NormalNavKey.DownloadAssets> {
                    DownloadAssetsScreen(
                        mainScreenKey = mainScreenKey,
                        currentKey = key,
                        downloadScreenKey = downloadScreenKey,
                        thisScreenKey = downloadModScreenKey,
                        assetsKey = it,
                        eventViewModel = eventViewModel,
                        onDownload = { classes, version, _, dependencies ->
                            operation = if (isUsingMobileData(context)) {
                                // On mobile data the user is warned first before the version
                                // choice; the game-version argument from the screen is not used
                                // here.
                                DownloadSingleOperation.WarningForMobileData(
                                    classes, version, dependencies
                                )
                            } else {
                                // Without mobile data the flow goes straight to choosing target
                                // versions, with the same class, file version and dependencies.
                                DownloadSingleOperation.SelectVersion(
                                    classes, version, dependencies
                                )
                            }
                        },
                        checkVersion = downloadModViewModel::checkVersion
                    )
                }
            }
        )
    } else {
        // An empty back stack draws only a blank full-size box, so no entry is shown and no back
        // handling is set up.
        Box(modifier = Modifier.fillMaxSize())
    }
}
