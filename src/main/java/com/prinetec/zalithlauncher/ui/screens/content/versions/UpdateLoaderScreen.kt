/*
 * Shows a screen where the user picks new mod loader versions for an installed game version, then
 * hands the resulting changes to an install callback. The composable reads the version's stored
 * info, leaves at once if the installed loader cannot be downloaded automatically, and builds one
 * AddonsViewModel keyed on the version and the loaders it supports. One selection list is shown
 * per supported loader, and all of them share the view model's currentAddon and addonList. When
 * the button is pressed, generateDiff compares the selections with the installed loader, and a
 * GameDownloadInfo is built from the same selections; both go to onInstall.
 */
package com.prinetec.zalithlauncher.ui.screens.content.versions

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.nonInteractiveScrollbar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.addons.modloader.AddonVersion
import com.prinetec.zalithlauncher.game.addons.modloader.ModLoader
import com.prinetec.zalithlauncher.game.addons.modloader.cleanroom.CleanroomVersion
import com.prinetec.zalithlauncher.game.addons.modloader.fabriclike.fabric.FabricVersion
import com.prinetec.zalithlauncher.game.addons.modloader.fabriclike.legacyfabric.LegacyFabricVersion
import com.prinetec.zalithlauncher.game.addons.modloader.fabriclike.quilt.QuiltVersion
import com.prinetec.zalithlauncher.game.addons.modloader.forgelike.forge.ForgeVersion
import com.prinetec.zalithlauncher.game.addons.modloader.forgelike.neoforge.NeoForgeVersion
import com.prinetec.zalithlauncher.game.download.game.GameDownloadInfo
import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.game.version.installed.VersionInfo
import com.prinetec.zalithlauncher.ui.base.BaseScreen
import com.prinetec.zalithlauncher.ui.components.AnimatedLazyColumn
import com.prinetec.zalithlauncher.ui.screens.NestedNavKey
import com.prinetec.zalithlauncher.ui.screens.NormalNavKey
import com.prinetec.zalithlauncher.ui.screens.TitledNavKey
import com.prinetec.zalithlauncher.ui.screens.content.download.game.CleanroomList
import com.prinetec.zalithlauncher.ui.screens.content.download.game.CurrentAddon
import com.prinetec.zalithlauncher.ui.screens.content.download.game.FabricList
import com.prinetec.zalithlauncher.ui.screens.content.download.game.ForgeList
import com.prinetec.zalithlauncher.ui.screens.content.download.game.LegacyFabricList
import com.prinetec.zalithlauncher.ui.screens.content.download.game.NeoForgeList
import com.prinetec.zalithlauncher.ui.screens.content.download.game.QuiltList
import com.prinetec.zalithlauncher.ui.screens.content.download.game.rememberLoaderVerSupports

private const val TAG = "UpdateLoaderScreen"

/**
 * Turns the user's loader selections into a list of changes measured against the installed loader.
 * For example, if Forge is installed and the user clears Forge and picks Fabric, the result is
 * RemoveDiff(FORGE) followed by NewLoadDiff(FABRIC). If no loader is installed, only NewLoadDiff
 * entries are produced.
 */
private fun generateDiff(
    currentAddon: CurrentAddon,
    loaderInfo: VersionInfo.LoaderInfo?
): AddonDiffs {
    val diffs = mutableListOf<AddonDiffs.Diff>()

    // Takes a snapshot of all six selection states at call time, with null meaning nothing is
    // selected for that loader. mapOf keeps insertion order, so diffs for new loaders always
    // appear in this order.
    val loaderVersions: Map<ModLoader, AddonVersion?> = mapOf(
        ModLoader.FORGE to currentAddon.forgeVersion.value,
        ModLoader.NEOFORGE to currentAddon.neoforgeVersion.value,
        ModLoader.FABRIC to currentAddon.fabricVersion.value,
        ModLoader.LEGACY_FABRIC to currentAddon.legacyFabricVersion.value,
        ModLoader.QUILT to currentAddon.quiltVersion.value,
        ModLoader.CLEANROOM to currentAddon.cleanroomVersion.value,
    )

    // With no installed loader there is nothing to remove or change, so each non-null selection
    // becomes a new install. If nothing is selected, the result is an empty diff list.
    if (loaderInfo == null) {
        //什么都没安装，加载器全是新安装
        loaderVersions.forEach { (loader, addon) ->
            if (addon != null) {
                diffs += AddonDiffs.NewLoadDiff(
                    modloader = loader,
                    version = addon.addonVersion
                )
            }
        }
        return AddonDiffs(diffs.toList())
    }

    val currentLoader = loaderInfo.loader
    val currentVersion = loaderInfo.version

    // Throws IllegalStateException, naming the loader, if the installed loader is not one of the
    // six keys above. In that case no diff can be built for it.
    check(loaderVersions.containsKey(currentLoader)) {
        "The launcher does not support automatically downloading this loader: ${currentLoader.displayName}"
    }

    val currentAddonVersion = loaderVersions[currentLoader]

    // The installed loader always produces exactly one entry. It is a RemoveDiff when its
    // selection was cleared, or a VersionChangeDiff otherwise. The VersionChangeDiff is produced
    // even when the selected version equals the installed one.
    if (currentAddonVersion == null) {
        //加载器移除
        diffs += AddonDiffs.RemoveDiff(
            modloader = currentLoader
        )
    } else {
        //加载器版本切换
        diffs += AddonDiffs.VersionChangeDiff(
            modloader = currentLoader,
            original = currentVersion,
            updateTo = currentAddonVersion.addonVersion
        )
    }

    // Any other loader with a selection is added as a new install, after the entry for the
    // installed loader.
    loaderVersions.forEach { (loader, addon) ->
        //新安装
        if (loader != currentLoader && addon != null) {
            diffs += AddonDiffs.NewLoadDiff(
                modloader = loader,
                version = addon.addonVersion
            )
        }
    }

    // Copies the mutable list into a read-only one before wrapping it.
    return AddonDiffs(diffs.toList())
}

/**
 * 更新版本的加载器，版本必须包含版本信息
 */
@Composable
fun UpdateLoaderScreen(
    mainScreenKey: TitledNavKey,
    versionsScreenKey: TitledNavKey,
    version: Version,
    backToMainScreen: () -> Unit,
    onInstall: (
        addonDiffs: AddonDiffs,
        gameDownloadInfo: GameDownloadInfo
    ) -> Unit
) {
    // Evaluated again only when the version object changes. A version with no versionInfo throws
    // IllegalStateException during composition, which is the precondition stated in the KDoc.
    val versionInfo = remember(version) {
        version.versionInfo ?: error("Using the \"Loader Update Screen\" is not supported for versions with unspecified version information.")
    }
    val loaderInfo = versionInfo.loaderInfo

    // Calls backToMainScreen during composition and draws nothing when the installed loader is not
    // auto-downloadable. This also keeps such versions away from the check in generateDiff. A
    // version with no loader continues normally.
    if (loaderInfo != null && !loaderInfo.loader.autoDownloadable) {
        //依赖的加载器不支持自动下载，返回主页面
        backToMainScreen()
        return
    }

    // Decides, from the Minecraft version alone, which loader lists below are shown and which
    // selections are passed into GameDownloadInfo.
    val loaderSupports = rememberLoaderVerSupports(versionInfo.minecraftVersion)

    // The key combines the version and the loader support result, so a change to either gets a
    // separate AddonsViewModel. The factory lambda runs only when no view model exists yet for
    // that key.
    val addonsViewModel: AddonsViewModel = viewModel(
        key = "${version}_UpdateLoader_${loaderSupports}"
    ) {
        AddonsViewModel(
            mcVersion = versionInfo.minecraftVersion,
            loaderInfo = versionInfo.loaderInfo,
            loaderSupports = loaderSupports
        )
    }

    BaseScreen(
        listOf(NestedNavKey.VersionSettings::class to mainScreenKey),
        Triple(NormalNavKey.Versions.UpdateLoader, versionsScreenKey, false)
    ) { isVisible ->
        val waitingMessage = stringResource(R.string.versions_update_loader_waiting_for_others)
        // While the view model is still loading, every list gets the same waiting message as its
        // controlMessage. Once isLoaded is true, null is passed instead.
        val unLoaded = if (addonsViewModel.isLoaded) null else waitingMessage
        val scrollState = rememberLazyListState()

        AnimatedLazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .nonInteractiveScrollbar(scrollState.scrollIndicatorState!!, Orientation.Vertical),
            state = scrollState,
            contentPadding = PaddingValues(12.dp),
            isVisible = isVisible
        ) { scope ->
            animatedItem(scope) { yOffset ->
                ForgeList(
                    modifier = Modifier.offset { IntOffset(x = 0, y = yOffset.roundToPx()) },
                    currentAddon = addonsViewModel.currentAddon,
                    addonList = addonsViewModel.addonList,
                    controlMessage = unLoaded,
                    checkCanUpdate = {
                        addonsViewModel.checkCanUpdate()
                    },
                    reloadList = {
                        addonsViewModel.reloadForge()
                    }
                )
            }
            // Forge is listed without any condition, while NeoForge, Cleanroom, Fabric, Legacy
            // Fabric and Quilt each appear only when loaderSupports allows them. Every list shares
            // currentAddon and addonList, reports edits through checkCanUpdate, and reloads only
            // its own loader's data.
            if (loaderSupports.isNeoForgeSupports) {
                animatedItem(scope) { yOffset ->
                    NeoForgeList(
                        modifier = Modifier.offset { IntOffset(x = 0, y = yOffset.roundToPx()) },
                        currentAddon = addonsViewModel.currentAddon,
                        addonList = addonsViewModel.addonList,
                        controlMessage = unLoaded,
                        checkCanUpdate = {
                            addonsViewModel.checkCanUpdate()
                        },
                        reloadList = {
                            addonsViewModel.reloadNeoForge()
                        }
                    )
                }
            }
            if (loaderSupports.isCleanroomSupports) {
                animatedItem(scope) { yOffset ->
                    CleanroomList(
                        modifier = Modifier.offset { IntOffset(x = 0, y = yOffset.roundToPx()) },
                        currentAddon = addonsViewModel.currentAddon,
                        addonList = addonsViewModel.addonList,
                        controlMessage = unLoaded,
                        checkCanUpdate = {
                            addonsViewModel.checkCanUpdate()
                        },
                        reloadList = {
                            addonsViewModel.reloadCleanroom()
                        }
                    )
                }
            }
            if (loaderSupports.isFabricSupports) {
                animatedItem(scope) { yOffset ->
                    FabricList(
                        modifier = Modifier.offset { IntOffset(x = 0, y = yOffset.roundToPx()) },
                        currentAddon = addonsViewModel.currentAddon,
                        addonList = addonsViewModel.addonList,
                        controlMessage = unLoaded,
                        checkCanUpdate = {
                            addonsViewModel.checkCanUpdate()
                        },
                        reloadList = {
                            addonsViewModel.reloadFabric()
                        }
                    )
                }
            }
            if (loaderSupports.isLegacyFabricSupports) {
                animatedItem(scope) { yOffset ->
                    LegacyFabricList(
                        modifier = Modifier.offset { IntOffset(x = 0, y = yOffset.roundToPx()) },
                        currentAddon = addonsViewModel.currentAddon,
                        addonList = addonsViewModel.addonList,
                        controlMessage = unLoaded,
                        checkCanUpdate = {
                            addonsViewModel.checkCanUpdate()
                        },
                        reloadList = {
                            addonsViewModel.reloadLegacyFabric()
                        }
                    )
                }
            }
            if (loaderSupports.isQuiltSupports) {
                animatedItem(scope) { yOffset ->
                    QuiltList(
                        modifier = Modifier.offset { IntOffset(x = 0, y = yOffset.roundToPx()) },
                        currentAddon = addonsViewModel.currentAddon,
                        addonList = addonsViewModel.addonList,
                        controlMessage = unLoaded,
                        checkCanUpdate = {
                            addonsViewModel.checkCanUpdate()
                        },
                        reloadList = {
                            addonsViewModel.reloadQuilt()
                        }
                    )
                }
            }
            // Adds a last item, right-aligned, that holds the install button. It slides in with
            // the same yOffset animation as the lists.
            animatedItem(scope) { yOffset ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .offset { IntOffset(x = 0, y = yOffset.roundToPx()) },
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // Enabled only when the view model's canUpdate is set, which the lists refresh
                    // through checkCanUpdate. On click, generateDiff receives every selection
                    // whatever loaderSupports says. GameDownloadInfo, by contrast, drops the
                    // NeoForge, Fabric, Legacy Fabric, Quilt and Cleanroom selections for
                    // unsupported loaders, while the Forge selection is passed as it is. Each
                    // value is cast to its concrete version type, and the game keeps its current
                    // versionName.
                    Button(
                        enabled = addonsViewModel.canUpdate,
                        onClick = {
                            val addonDiffs = generateDiff(
                                currentAddon = addonsViewModel.currentAddon,
                                loaderInfo = versionInfo.loaderInfo
                            )
                            //仅传入当前版本支持的加载器
                            val gameDownloadInfo = GameDownloadInfo(
                                gameVersion = versionInfo.minecraftVersion,
                                customVersionName = version.versionName,
                                forgeVersion = addonsViewModel.currentAddon.forgeVersion.value as ForgeVersion?,
                                neoforgeVersion = (addonsViewModel.currentAddon.neoforgeVersion.value as NeoForgeVersion?)
                                    .takeIf { loaderSupports.isNeoForgeSupports },
                                fabricVersion = (addonsViewModel.currentAddon.fabricVersion.value as FabricVersion?)
                                    .takeIf { loaderSupports.isFabricSupports },
                                legacyFabricVersion = (addonsViewModel.currentAddon.legacyFabricVersion.value as LegacyFabricVersion?)
                                    .takeIf { loaderSupports.isLegacyFabricSupports },
                                quiltVersion = (addonsViewModel.currentAddon.quiltVersion.value as QuiltVersion?)
                                    .takeIf { loaderSupports.isQuiltSupports },
                                cleanroomVersion = (addonsViewModel.currentAddon.cleanroomVersion.value as CleanroomVersion?)
                                    .takeIf { loaderSupports.isCleanroomSupports }
                            )
                            onInstall(
                                addonDiffs,
                                gameDownloadInfo
                            )
                        }
                    ) {
                        // Uses the same string resource as the label of the update action.
                        Text(text = stringResource(R.string.versions_update_loader))
                    }
                }
            }
        }
    }
}
