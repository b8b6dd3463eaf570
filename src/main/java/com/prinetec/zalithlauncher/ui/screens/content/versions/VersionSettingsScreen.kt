/*
 * Hosts a version's settings as tabs over a nested navigation stack and runs loader updates for
 * the update tab. The tab row reads the top of the key's back stack to mark the selected tab, and
 * calls navigateTo with a tab's key on click; NavDisplay renders the entries of that stack.
 * UpdateLoaderScreen passes its planned diffs and download info up through onInstall, which opens
 * a confirmation dialog. Confirming calls installLoaders, and the outcome appears in a message
 * dialog. Three state values, pending, installing and result, drive the two dialogs and the
 * progress bar.
 */
package com.prinetec.zalithlauncher.ui.screens.content.versions

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.navigation3.rememberViewModelStoreNavEntryDecorator
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberSaveableStateHolderNavEntryDecorator
import androidx.navigation3.ui.NavDisplay
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.download.game.GameDownloadInfo
import com.prinetec.zalithlauncher.game.download.game.GameInstaller
import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager
import com.prinetec.zalithlauncher.ui.screens.NestedNavKey
import com.prinetec.zalithlauncher.ui.screens.NormalNavKey
import com.prinetec.zalithlauncher.ui.screens.TitledNavKey
import com.prinetec.zalithlauncher.ui.screens.navigateTo
import com.prinetec.zalithlauncher.ui.screens.onBack
import com.prinetec.zalithlauncher.ui.screens.rememberTransitionSpec
import kotlinx.coroutines.CoroutineScope

/**
 * Handed to VersionsManager.refresh by installLoaders.
 */
private const val TAG = "VersionSettingsScreen"

/**
 * Their order is the tab order and the index used for selectedTabIndex.
 */
private val versionTabs = listOf(
    NormalNavKey.Versions.UpdateLoader,
    NormalNavKey.Versions.ServerList,
    NormalNavKey.Versions.Screenshots
)

/**
 * The settings of the version of [key]: its loaders, its servers and its screenshots, one tab each,
 * in the key's own back stack.
 */
@Composable
fun VersionSettingsScreen(key: NestedNavKey.VersionSettings, mainScreenKey: TitledNavKey?) {
    val version = key.version
    val backStack = key.backStack
    // The top key decides the selected tab; an empty stack gives null, and a top entry that is not
    // a TitledNavKey makes this cast throw.
    val versionsScreenKey = backStack.lastOrNull() as TitledNavKey?
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // A non-null pending shows the confirmation dialog, installing shows the progress bar, and a
    // non-null result shows the message dialog.
    var pending by remember { mutableStateOf<Pair<AddonDiffs, GameDownloadInfo>?>(null) }
    var installing by remember { mutableStateOf(false) }
    var result by remember { mutableStateOf<String?>(null) }
    // This string is read during composition because the install callback runs outside it, where
    // stringResource can't be called; for the same reason the error text uses context.getString.
    val successMessage = stringResource(R.string.versions_update_loader_success_message)

    Column(modifier = Modifier.fillMaxSize()) {
        // indexOf gives -1 when the top key is null or is not one of the three tabs, and
        // coerceAtLeast(0) then marks the first tab.
        PrimaryTabRow(selectedTabIndex = versionTabs.indexOf(versionsScreenKey).coerceAtLeast(0)) {
            versionTabs.forEach { tab ->
                Tab(
                    selected = tab == versionsScreenKey,
                    onClick = { backStack.navigateTo(tab) },
                    text = { Text(stringResource(tab.title)) }
                )
            }
        }
        if (installing) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        // The two decorators give each entry its own saved state and its own ViewModelStore, so a
        // ServerListViewModel lives as long as its ServerList entry.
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
                // The fallbacks pass this nested key when no outer main key was given, and the
                // entry's own key when versionsScreenKey is null.
                entry<NormalNavKey.Versions.UpdateLoader> { tab ->
                    UpdateLoaderScreen(
                        mainScreenKey = mainScreenKey ?: key,
                        versionsScreenKey = versionsScreenKey ?: tab,
                        version = version,
                        // A loader the launcher can't install leaves nothing to update here.
                        backToMainScreen = { backStack[backStack.lastIndex] = NormalNavKey.Versions.ServerList },
                        onInstall = { addonDiffs, gameDownloadInfo -> pending = addonDiffs to gameDownloadInfo }
                    )
                }
                entry<NormalNavKey.Versions.ServerList> { ServerListScreen(version) }
                entry<NormalNavKey.Versions.Screenshots> { ScreenshotsManagerScreen(version) }
            }
        )
    }

    // Dismissing or cancelling clears pending; confirming also clears it before the install
    // starts, so the progress bar takes the dialog's place.
    pending?.let { (addonDiffs, gameDownloadInfo) ->
        AlertDialog(
            onDismissRequest = { pending = null },
            title = { Text(stringResource(R.string.versions_update_loader)) },
            text = {
                Column {
                    Text(stringResource(R.string.versions_update_loader_diff_message))
                    // Each diff gives one line; a diff kind other than the three listed shows only
                    // the loader's name.
                    addonDiffs.list.forEach { diff ->
                        val loader = diff.loader.displayName
                        Text(
                            when (diff) {
                                is AddonDiffs.VersionChangeDiff -> stringResource(R.string.versions_update_loader_diff_change, loader, diff.original, diff.updateTo)
                                is AddonDiffs.RemoveDiff -> stringResource(R.string.versions_update_loader_diff_remove, loader)
                                is AddonDiffs.NewLoadDiff -> stringResource(R.string.versions_update_loader_diff_load, loader, diff.version)
                                else -> loader
                            }
                        )
                    }
                }
            },
            confirmButton = {
                Button(onClick = {
                    pending = null
                    installing = true
                    installLoaders(context, version, gameDownloadInfo, scope) { error ->
                        installing = false
                        // A null error means success; an error without a message falls back to its
                        // toString().
                        result = error?.let { context.getString(R.string.versions_update_loader_error_message, it.message ?: it.toString()) }
                            ?: successMessage
                    }
                }) { Text(stringResource(R.string.generic_confirm)) }
            },
            dismissButton = { TextButton(onClick = { pending = null }) { Text(stringResource(R.string.generic_cancel)) } }
        )
    }

    // The outcome stays on screen until it is dismissed.
    result?.let { message ->
        AlertDialog(
            onDismissRequest = { result = null },
            text = { Text(message) },
            confirmButton = { Button(onClick = { result = null }) { Text(stringResource(R.string.generic_confirm)) } }
        )
    }
}

/**
 * Installs [info] over [version] through the game installer and then reads the versions again, so
 * that the version's loader info follows. [onResult] gets null when it worked, or the error.
 */
internal fun installLoaders(
    context: Context,
    version: Version,
    info: GameDownloadInfo,
    scope: CoroutineScope,
    onResult: (Throwable?) -> Unit
) {
    // The installer gets the application context, not the screen's. VersionsManager.refresh runs
    // before onResult(null), so the versions are re-read before the success message appears. A
    // cancel reports nothing to onResult.
    GameInstaller(context.applicationContext, info, scope).installGame(
        onSuccess = {
            VersionsManager.refresh(TAG, version.versionName)
            onResult(null)
        },
        onError = onResult,
        onCancel = {}
    )
}
