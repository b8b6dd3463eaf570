/*
 * Shows the control settings as one LazyColumn plus a create dialog. The layout list is reloaded
 * from loadControlLayouts whenever the reload counter changes, and copy, delete and create each
 * bump that counter. Binding the input method key works as a small state machine. Setting
 * keyOperation to Bind starts collecting key-down events from the EventViewModel. Either the
 * collector's callback or the Cancel button moves it away from Bind again, which stops the
 * collection.
 */
package com.prinetec.zalithlauncher.ui.screens.content

import android.view.KeyEvent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.setting.AllSettings
import com.prinetec.zalithlauncher.setting.enums.MouseControlMode
import com.prinetec.zalithlauncher.ui.components.SimpleListItem
import com.prinetec.zalithlauncher.ui.screens.content.settings.ControlLayoutListItemContent
import com.prinetec.zalithlauncher.ui.screens.content.settings.PhysicalKeyImeTriggerCollector
import com.prinetec.zalithlauncher.ui.screens.content.settings.PhysicalKeyOperation
import com.prinetec.zalithlauncher.ui.screens.content.settings.ComposableSingletonsControlManageScreen
import com.prinetec.zalithlauncher.ui.screens.content.settings.copyControlLayout
import com.prinetec.zalithlauncher.ui.screens.content.settings.createControlLayout
import com.prinetec.zalithlauncher.ui.screens.content.settings.loadControlLayouts
import com.prinetec.zalithlauncher.ui.screens.content.settings.resetGamepadRemapping
import com.prinetec.zalithlauncher.viewmodel.EventViewModel
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

/**
 * Shorthand for the shared label lambdas of the control manage screen.
 */
private val controlManage = ComposableSingletonsControlManageScreen

/**
 * Control settings: the control layouts of the controls folder (select, copy, delete, create),
 * the mouse control mode, the reset of the gamepad remapping and the physical key that opens the
 * input method.
 */
@Composable
fun SettingsScreen(eventViewModel: EventViewModel) {
    val scope = rememberCoroutineScope()
    // Bumped after every copy, delete or create; layout files changed any other way show up only
    // after one of those.
    var reload by remember { mutableIntStateOf(0) }
    // remember(reload) reruns loadControlLayouts only when reload changes.
    val layouts = remember(reload) { loadControlLayouts() }
    val locale = LocalContext.current.resources.configuration.locales[0]
    // The row content is rebuilt only when the loaded layouts or the first configured locale
    // change.
    val layoutRows = remember(layouts, locale) {
        ControlLayoutListItemContent(
            items = layouts,
            locale = locale,
            onCopy = { copyControlLayout(it); reload++ },
            onDelete = { it.file.delete(); reload++ }
        )
    }
    var creating by remember { mutableStateOf(false) }
    var keyOperation by remember { mutableStateOf<PhysicalKeyOperation>(PhysicalKeyOperation.None) }

    // The LaunchedEffect lives inside this branch, so it starts when keyOperation becomes Bind. It
    // is cancelled as soon as keyOperation becomes anything else, whether through the collector's
    // callback or through Cancel.
    if (keyOperation == PhysicalKeyOperation.Bind) {
        // Keys reach the activity only while no dialog window is up, so the capture waits inline
        LaunchedEffect(Unit) {
            // Only key-down events reach the collector, which reports its result through the
            // setter it is given.
            eventViewModel.events.filterIsInstance<EventViewModel.Event.Key.OnKeyDown>()
                .collect(PhysicalKeyImeTriggerCollector { keyOperation = it })
        }
    }

    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp)) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = stringResource(R.string.settings_tab_control_manage),
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.weight(1f)
                )
                FilledTonalButton(onClick = { creating = true }, content = controlManage.createNewButtonText)
            }
        }
        if (layouts.isEmpty()) {
            item { Text(text = stringResource(R.string.control_manage_list_empty), modifier = Modifier.padding(vertical = 8.dp)) }
        }
        // Rows are keyed by file name, which must be unique across the list; each row is drawn by
        // layoutRows for its index.
        items(count = layouts.size, key = { layouts[it].file.name }) { index ->
            with(layoutRows) { invoke(index) }
        }
        item {
            Text(
                text = stringResource(R.string.settings_control_mouse_control_mode_title),
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(top = 16.dp, bottom = 4.dp)
            )
            // The entry equal to the saved mode is shown selected, and a tap saves the tapped
            // entry.
            val mode = AllSettings.mouseControlMode.state
            // Only SLIDE gets the slide label; every other mode shows the click label.
            MouseControlMode.entries.forEach { entry ->
                SimpleListItem(
                    modifier = Modifier.fillMaxWidth(),
                    selected = mode == entry,
                    text = stringResource(
                        if (entry == MouseControlMode.SLIDE) R.string.settings_control_mouse_control_mode_slide
                        else R.string.settings_control_mouse_control_mode_click
                    ),
                    onClick = { AllSettings.mouseControlMode.save(entry) }
                )
            }
        }
        // The reset is launched in the screen's coroutine scope, so the click handler returns at
        // once.
        item {
            ListItem(
                modifier = Modifier.clickable { scope.launch { resetGamepadRemapping(eventViewModel) } },
                headlineContent = { Text(stringResource(R.string.settings_gamepad_remapping_reset_title)) }
            )
        }
        item {
            // While binding, the item is not clickable, so a tap cannot restart the capture. The
            // summary shows the prompt instead of the saved key's name from keyCodeToString, and
            // Cancel becomes the trailing content. Otherwise the item has no trailing content.
            val binding = keyOperation == PhysicalKeyOperation.Bind
            ListItem(
                modifier = Modifier.clickable(enabled = !binding) { keyOperation = PhysicalKeyOperation.Bind },
                headlineContent = { Text(stringResource(R.string.settings_control_physical_key_bind_ime_title)) },
                supportingContent = {
                    Text(
                        if (binding) stringResource(R.string.settings_control_physical_key_bind_ime_summary)
                        else KeyEvent.keyCodeToString(AllSettings.physicalKeyImeCode.state)
                    )
                },
                trailingContent = if (binding) {
                    {
                        TextButton(onClick = { keyOperation = PhysicalKeyOperation.None }, content = controlManage.cancelButtonText)
                    }
                } else null
            )
        }
    }

    // Composed only while creating; a created layout bumps reload so the new file is listed, then
    // the dialog closes.
    if (creating) {
        CreateLayoutDialog(
            onDismiss = { creating = false },
            onCreate = { name, author, versionName ->
                createControlLayout(name, author, versionName)
                reload++
                creating = false
            }
        )
    }
}

/**
 * The three fields are remembered inside the dialog, so they start empty each time it opens.
 * Create stays disabled while the name is blank, e.g. only spaces. All three values are trimmed
 * before onCreate, and author and version may be empty.
 */
@Composable
private fun CreateLayoutDialog(
    onDismiss: () -> Unit,
    onCreate: (name: String, author: String, versionName: String) -> Unit
) {
    var name by remember { mutableStateOf("") }
    var author by remember { mutableStateOf("") }
    var versionName by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        text = {
            Column {
                OutlinedTextField(value = name, onValueChange = { name = it }, singleLine = true, label = controlManage.newNameLabel)
                OutlinedTextField(value = author, onValueChange = { author = it }, singleLine = true, label = controlManage.newAuthorLabel)
                OutlinedTextField(value = versionName, onValueChange = { versionName = it }, singleLine = true, label = controlManage.newVersionNameLabel)
            }
        },
        confirmButton = {
            Button(
                enabled = name.isNotBlank(),
                onClick = { onCreate(name.trim(), author.trim(), versionName.trim()) },
                content = controlManage.createNewButtonText
            )
        },
        dismissButton = { TextButton(onClick = onDismiss, content = controlManage.cancelButtonText) }
    )
}
