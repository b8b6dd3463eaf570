/*
 * Chooses between the running game and the launcher UI, and lays the launcher out as a navigation
 * rail beside a NavDisplay that share one back stack. MainScreen owns the back stack and watches
 * GameLaunch.running. While a version runs, GameScreen replaces everything; otherwise MainContent
 * draws the rail and the pages inside a GuideHost. Rail items reset the stack to a single
 * top-level key, pages such as Home push nested keys with navigateTo, and back pops through
 * onBack. ErrorDialog sits over both branches, and Toast events from EventViewModel become
 * snackbars.
 */
package com.prinetec.zalithlauncher.ui.screens.main

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation3.runtime.NavKey
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberSaveableStateHolderNavEntryDecorator
import androidx.navigation3.ui.NavDisplay
import androidx.lifecycle.viewmodel.navigation3.rememberViewModelStoreNavEntryDecorator
import com.prinetec.guide.GuideHost
import com.prinetec.guide.guideAnchor
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.filemanager.ui.FileManagerScreen
import com.prinetec.zalithlauncher.game.launch.GameLaunch
import com.prinetec.zalithlauncher.mythos.MythosScreen
import com.prinetec.zalithlauncher.ui.guide.rememberMainGuide
import com.prinetec.zalithlauncher.ui.screens.NestedNavKey
import com.prinetec.zalithlauncher.ui.screens.TitledNavKey
import com.prinetec.zalithlauncher.ui.screens.navigateTo
import com.prinetec.zalithlauncher.ui.screens.onBack
import com.prinetec.zalithlauncher.ui.screens.rememberTransitionSpec
import com.prinetec.zalithlauncher.ui.screens.content.AccountsScreen
import com.prinetec.zalithlauncher.ui.screens.content.DownloadScreen
import com.prinetec.zalithlauncher.ui.screens.content.SettingsScreen
import com.prinetec.zalithlauncher.ui.screens.content.home.HomeScreen
import com.prinetec.zalithlauncher.ui.screens.content.versions.VersionSettingsScreen
import com.prinetec.zalithlauncher.ui.screens.game.GameScreen
import com.prinetec.zalithlauncher.viewmodel.ErrorViewModel
import com.prinetec.zalithlauncher.viewmodel.EventViewModel

/**
 * The top-level screens of the main screen's rail.
 */
sealed class MainNavKey(val icon: Int, override val title: Int, val guideKey: String) : TitledNavKey {
    /**
     * Icon and title are resource ids. guideKey is the anchor name that guideAnchor gives the
     * matching rail item, so the main guide can point at that item.
     */
    data object Home : MainNavKey(R.drawable.ic_home_filled, R.string.page_title_version_list, "rail_home")
    data object Mythos : MainNavKey(R.drawable.ic_sports_esports_filled, R.string.main_launch_game, "rail_mythos")
    data object Download : MainNavKey(R.drawable.ic_download, R.string.generic_download, "rail_download")
    data object Settings : MainNavKey(R.drawable.ic_settings_filled, R.string.settings_tab_control, "rail_settings")
    data object Accounts : MainNavKey(R.drawable.ic_person_outlined, R.string.page_title_account_list, "rail_accounts")
    data object Files : MainNavKey(R.drawable.ic_folder_filled, R.string.files_browse_folder, "rail_files")

    companion object {
        /**
         * This is a getter, so the list is built anew on each read. Its order is the top-to-bottom
         * order of the rail items.
         */
        val all get() = listOf(Home, Mythos, Download, Settings, Accounts, Files)
    }
}

@Composable
fun MainScreen(
    eventViewModel: EventViewModel,
    errorViewModel: ErrorViewModel
) {
    MaterialTheme {
        // Kept above the game screen, so leaving a game returns to the screen it was started from.
        val backStack = remember { mutableStateListOf<NavKey>(MainNavKey.Home) }
        // running holds the version being played, or null.
        val running by GameLaunch.running.collectAsStateWithLifecycle()
        // The value is copied into a local val because a delegated property cannot be smart-cast
        // to non-null.
        val version = running
        if (version != null) {
            // The launcher UI comes back only once running turns null again.
            GameScreen(version = version, onExit = { GameLaunch.exit() })
        } else {
            GuideHost(rememberMainGuide()) {
                MainContent(backStack, eventViewModel, errorViewModel)
            }
        }
        // It is composed after both branches, so an error can show over the game as well as over
        // the launcher.
        ErrorDialog(errorViewModel)
    }
}

@Composable
private fun MainContent(
    backStack: MutableList<NavKey>,
    eventViewModel: EventViewModel,
    errorViewModel: ErrorViewModel
) {
    val snackbar = remember { SnackbarHostState() }
    val context = LocalContext.current
    // The effect is keyed on eventViewModel, so collection restarts only if a different view model
    // is passed in. Events other than Toast, such as key presses, are ignored here.
    LaunchedEffect(eventViewModel) {
        eventViewModel.events.collect { event ->
            if (event is EventViewModel.Event.Toast) snackbar.showSnackbar(event.text.get(context))
        }
    }
    // Controls whether rail items show their text labels. The header button toggles it, and plain
    // remember does not keep it across configuration changes.
    var expanded by remember { mutableStateOf(true) }

    Scaffold(snackbarHost = { SnackbarHost(snackbar) }) { padding ->
        Row(modifier = Modifier.fillMaxSize().padding(padding)) {
            NavigationRail(
                modifier = Modifier.fillMaxHeight(),
                header = {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        launcherNameText()
                        IconButton(onClick = { expanded = !expanded }) { collapseIcon() }
                    }
                }
            ) {
                // The back button shows only when a nested page sits above a top-level key. For
                // example, Home followed by VersionSettings gives a size of 2.
                if (backStack.size > 1) {
                    IconButton(onClick = { backStack.onBack() }) { backIcon() }
                }
                // An item counts as selected when its key is at the bottom of the stack, so it
                // stays highlighted while nested pages sit above it. Clicking an item replaces the
                // whole stack with that key and drops any nested pages.
                MainNavKey.all.forEach { key ->
                    NavigationRailItem(
                        modifier = Modifier.guideAnchor(key.guideKey),
                        selected = backStack.first() == key,
                        onClick = {
                            backStack.clear()
                            backStack.add(key)
                        },
                        icon = {
                            when (key) {
                                // Home and Files draw their own icon composables instead of the
                                // icon resource.
                                MainNavKey.Home -> mainMenuIcon()
                                MainNavKey.Files -> folderIcon()
                                else -> Icon(
                                    painter = painterResource(key.icon),
                                    contentDescription = stringResource(key.title),
                                    modifier = Modifier.size(24.dp)
                                )
                            }
                        },
                        label = if (expanded) ({ Text(stringResource(key.title)) }) else null
                    )
                }
            }
            Surface(modifier = Modifier.fillMaxSize()) {
                // The cast throws if the key on top of the stack does not implement TitledNavKey.
                val mainScreenKey = backStack.last() as TitledNavKey
                // NavDisplay shows the entry for the last key. The decorators give each entry its
                // own saved state and ViewModel store.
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
                        // HomeScreen pushes a VersionSettings key above Home, which is what makes
                        // the rail's back button appear.
                        entry<MainNavKey.Home> {
                            HomeScreen(onOpenVersionSettings = { version ->
                                backStack.navigateTo(NestedNavKey.VersionSettings(version))
                            })
                        }
                        entry<MainNavKey.Mythos> { MythosScreen() }
                        entry<MainNavKey.Download> {
                            DownloadScreen(
                                mainScreenKey = mainScreenKey,
                                eventViewModel = eventViewModel,
                                submitError = errorViewModel::showError
                            )
                        }
                        entry<MainNavKey.Settings> { SettingsScreen(eventViewModel = eventViewModel) }
                        entry<MainNavKey.Accounts> { AccountsScreen() }
                        entry<MainNavKey.Files> { FileManagerScreen() }
                        // The nested key carries the version itself, so the screen reads it
                        // straight from the key.
                        entry<NestedNavKey.VersionSettings> { key ->
                            VersionSettingsScreen(key = key, mainScreenKey = mainScreenKey)
                        }
                    }
                )
            }
        }
    }
}

/**
 * Draws nothing while no error is held. Both the dismiss request and the close button clear the
 * error, which removes the dialog.
 */
@Composable
private fun ErrorDialog(errorViewModel: ErrorViewModel) {
    val message by errorViewModel.errorMessage.collectAsStateWithLifecycle()
    val shown = message ?: return
    AlertDialog(
        onDismissRequest = { errorViewModel.dismiss() },
        title = { Text(shown.title) },
        text = { Text(shown.message) },
        confirmButton = {
            TextButton(onClick = { errorViewModel.dismiss() }) { Text(stringResource(R.string.generic_close)) }
        },
        icon = { cancelIcon() }
    )
}
