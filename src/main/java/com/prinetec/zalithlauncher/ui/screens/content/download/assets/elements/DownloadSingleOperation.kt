/*
 * Drives the dialogs shown before one file is installed. The caller keeps a
 * DownloadSingleOperation as state and passes it in; each button reports the next step through
 * onOperationChange. The dialog drawn follows the step received, and the step itself is never
 * stored here. The chosen file, its class and its required projects pass unchanged from the
 * warning step to the version step and then to doInstall.
 */
package com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.download.assets.platform.Platform
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformVersion
import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager

/**
 * The steps of downloading one file: nothing pending, the warning for mobile data, the choice of
 * the game versions to install it into.
 */
sealed class DownloadSingleOperation {
    /**
     * No dialog is drawn for this step; dismissing, cancelling, installing and opening a required
     * project all return here.
     */
    data object None : DownloadSingleOperation()

    /**
     * Carries the same fields as SelectVersion, so accepting the warning passes them on as they
     * are.
     */
    data class WarningForMobileData(
        val platformClasses: PlatformClasses,
        val platformVersion: PlatformVersion,
        val dependencies: List<PlatformVersion>
    ) : DownloadSingleOperation()

    /**
     * A data class, so two steps with equal file and dependencies compare equal; the remembered
     * selection below is keyed on this.
     */
    data class SelectVersion(
        val platformClasses: PlatformClasses,
        val platformVersion: PlatformVersion,
        val dependencies: List<PlatformVersion>
    ) : DownloadSingleOperation()
}

/**
 * Shows the dialog of [operation]'s step. Accepting the warning goes on to the version choice,
 * declining it stops; confirming the choice hands the chosen versions to [doInstall]. The required
 * projects are listed (those in [installedProjects] marked) and open their page through [onNavigate].
 */
@Composable
fun DownloadSingleOperation(
    operation: DownloadSingleOperation,
    onOperationChange: (DownloadSingleOperation) -> Unit,
    doInstall: (classes: PlatformClasses, version: PlatformVersion, gameVersions: List<Version>, dependencies: List<PlatformVersion>) -> Unit,
    installedProjects: Map<Platform, Set<String>> = emptyMap(),
    onNavigate: (platform: Platform, projectId: String, classes: PlatformClasses) -> Unit
) {
    when (operation) {
        is DownloadSingleOperation.None -> {}
        is DownloadSingleOperation.WarningForMobileData -> AlertDialog(
            onDismissRequest = { onOperationChange(DownloadSingleOperation.None) },
            title = { Text(stringResource(R.string.generic_warning)) },
            text = { Text(stringResource(R.string.download_install_warning_mobile_data)) },
            confirmButton = {
                TextButton(onClick = {
                    onOperationChange(
                        DownloadSingleOperation.SelectVersion(operation.platformClasses, operation.platformVersion, operation.dependencies)
                    )
                }) { Text(stringResource(R.string.generic_anyway)) }
            },
            dismissButton = {
                TextButton(onClick = { onOperationChange(DownloadSingleOperation.None) }) { Text(stringResource(R.string.generic_cancel)) }
            }
        )
        is DownloadSingleOperation.SelectVersion -> {
            // Asks once, on entry, for a refresh when the installed list is empty; the flow
            // collected below redraws the choices if the list changes.
            LaunchedEffect(Unit) {
                if (VersionsManager.versions.value.isEmpty()) VersionsManager.refresh("DownloadSingleOperation")
            }
            val allVersions by VersionsManager.versions.collectAsStateWithLifecycle()
            // Only valid installs are offered, recomputed from the latest flow value on each
            // recomposition.
            val versions = allVersions.filter { it.isValid() }
            // Starts with the current version ticked, or with nothing when there is none. It is
            // reset whenever an unequal operation arrives, and the selection is held by version
            // name.
            var selected by remember(operation) {
                mutableStateOf(setOfNotNull(VersionsManager.currentVersion.value?.versionName))
            }
            // Confirm is enabled only while at least one name is ticked. It sets the step to None,
            // then calls doInstall with the valid installs whose names are ticked, in list order.
            AlertDialog(
                onDismissRequest = { onOperationChange(DownloadSingleOperation.None) },
                title = { Text(stringResource(R.string.download_assets_install_assets_for_versions)) },
                text = {
                    Column(modifier = Modifier.heightIn(max = 360.dp).verticalScroll(rememberScrollState())) {
                        // Shown when no valid install exists.
                        if (versions.isEmpty()) Text(stringResource(R.string.download_assets_no_installed_versions))
                        versions.forEach { version ->
                            val checked = version.versionName in selected
                            Row(
                                modifier = Modifier.fillMaxWidth().clickable {
                                    // Toggles by name; checked was read at composition, so it
                                    // matches the box drawn.
                                    selected = if (checked) selected - version.versionName else selected + version.versionName
                                },
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // With onCheckedChange null, the box only shows state, and the
                                // row's click does the toggling over a larger tap target.
                                Checkbox(checked = checked, onCheckedChange = null)
                                Text(version.versionName, modifier = Modifier.padding(start = 8.dp))
                            }
                        }
                        // The heading appears only when there is at least one required project.
                        if (operation.dependencies.isNotEmpty()) {
                            Text(
                                text = stringResource(R.string.download_assets_dependency_projects),
                                style = MaterialTheme.typography.titleSmall,
                                modifier = Modifier.padding(top = 12.dp, bottom = 4.dp)
                            )
                        }
                        operation.dependencies.forEach { dep ->
                            Row(
                                modifier = Modifier.fillMaxWidth().clickable {
                                    // The dialog is closed before navigating, so it is not left
                                    // over the required project's page; every required project
                                    // opens as a mod.
                                    onOperationChange(DownloadSingleOperation.None)
                                    onNavigate(dep.platform, dep.projectId, PlatformClasses.MOD)
                                }.padding(vertical = 6.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(dep.fileName, modifier = Modifier.weight(1f))
                                // A platform missing from installedProjects counts as an empty
                                // set, so its projects stay unmarked.
                                if (dep.projectId in installedProjects[dep.platform].orEmpty()) {
                                    Icon(painterResource(R.drawable.ic_check), contentDescription = null, modifier = Modifier.size(18.dp))
                                }
                            }
                        }
                    }
                },
                confirmButton = {
                    TextButton(
                        enabled = selected.isNotEmpty(),
                        onClick = {
                            onOperationChange(DownloadSingleOperation.None)
                            doInstall(
                                operation.platformClasses,
                                operation.platformVersion,
                                versions.filter { it.versionName in selected },
                                operation.dependencies
                            )
                        }
                    ) { Text(stringResource(R.string.generic_download)) }
                },
                dismissButton = {
                    TextButton(onClick = { onOperationChange(DownloadSingleOperation.None) }) { Text(stringResource(R.string.generic_cancel)) }
                }
            )
        }
    }
}
