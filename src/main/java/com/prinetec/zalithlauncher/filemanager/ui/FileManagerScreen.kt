/*
 * Builds the Files screen. The screen keeps two pieces of its own state, the open dialog and
 * whether the trash is shown, and reads everything else from FileManagerViewModel. The nav bar and
 * action bar call view-model methods directly. The folder list and trash list only report which
 * dialog to open. FmDialogHost draws that one dialog and sets it back to null through onDismiss.
 * Any failure the view model records in its error flow is shown above everything else, and
 * confirming it sets the flow back to null.
 */
package com.prinetec.zalithlauncher.filemanager.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.filemanager.logic.FmTrash
import com.prinetec.zalithlauncher.filemanager.logic.FmTrashItem
import com.prinetec.zalithlauncher.filemanager.logic.entry.FmEntry
import com.prinetec.zalithlauncher.filemanager.ui.components.ComposableSingletonsFmNavBars
import com.prinetec.zalithlauncher.filemanager.ui.components.FmAlertDialog
import com.prinetec.zalithlauncher.filemanager.ui.components.FmCardPosition
import com.prinetec.zalithlauncher.filemanager.ui.components.FmEntryItem
import com.prinetec.zalithlauncher.filemanager.ui.components.FmIcons
import com.prinetec.zalithlauncher.filemanager.ui.components.FmNameDialog
import com.prinetec.zalithlauncher.filemanager.ui.components.FmPropertyDialog
import com.prinetec.zalithlauncher.filemanager.ui.components.FmTextEditDialog
import com.prinetec.zalithlauncher.filemanager.ui.components.PropertyRow
import com.prinetec.zalithlauncher.filemanager.ui.dialogs.FmTrashPropertyDialog
import com.prinetec.zalithlauncher.filemanager.viewmodel.FileManagerViewModel
import com.prinetec.zalithlauncher.path.PathManager
import com.prinetec.zalithlauncher.utils.file.formatFileSize
import com.prinetec.zalithlauncher.utils.formatDate
import java.io.File

/**
 * The dialogs that can be open, with at most one at a time, because the screen holds a single
 * nullable value of this type. Each variant carries what its dialog needs, while Create and
 * RangeHelp need nothing.
 */
private sealed interface FmDialog {
    data class Rename(val entry: FmEntry) : FmDialog
    data class Edit(val entry: FmEntry) : FmDialog
    data class Property(val entry: FmEntry) : FmDialog
    data class TrashProperty(val item: FmTrashItem) : FmDialog
    data object Create : FmDialog
    data object RangeHelp : FmDialog
}

/** The Files screen: the game folder's list with its actions, and the trash. */
@Composable
fun FileManagerScreen(
    viewModel: FileManagerViewModel = viewModel {
        // The viewModel initializer runs only when no instance exists yet for the current owner,
        // so the start folder and the trash location are fixed at first creation.
        FileManagerViewModel(PathManager.DIR_GAME, FmTrash(File(PathManager.DIR_FILES, "trash")))
    }
) {
    // Null means no dialog is open. Because it uses plain remember, the open dialog is not
    // restored after the activity is recreated.
    var dialog by remember { mutableStateOf<FmDialog?>(null) }
    // Switches only the body between the trash list and the folder list, while the nav bar and
    // action bar stay in both modes.
    var showTrash by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        FmNavBar(
            viewModel = viewModel,
            onCreate = { dialog = FmDialog.Create },
            onRangeHelp = { dialog = FmDialog.RangeHelp },
            onToggleTrash = { showTrash = !showTrash }
        )
        // The header shows the current folder's full path, or the trash label while the trash is
        // shown.
        Text(
            text = if (showTrash) stringResource(R.string.fm_trash) else viewModel.dir.absolutePath,
            style = MaterialTheme.typography.labelMedium
        )
        FmActionBar(viewModel)
        if (showTrash) {
            // This is collected only while the trash branch is in composition, so the trash flow
            // is not observed while the folder list is shown.
            val trashItems by viewModel.trashItems.collectAsState()
            FmTrashList(trashItems) { item ->
                if (item.file.isDirectory) viewModel.scan(item.file)
                dialog = FmDialog.TrashProperty(item)
            }
        } else {
            // The list reports which dialog to open, and the screen stores that value.
            FmEntryList(viewModel) { dialog = it }
        }
    }

    // Every dialog closes by resetting the state to null, which removes FmDialogHost and any state
    // remembered inside it.
    dialog?.let { FmDialogHost(it, viewModel) { dialog = null } }
    val error by viewModel.error.collectAsState()
    // FmAlertDialog's dismiss defaults to its confirm action, so tapping outside also clears the
    // error.
    error?.let { message ->
        FmAlertDialog(
            title = stringResource(R.string.generic_error),
            text = { Text(message) },
            confirmText = stringResource(R.string.generic_confirm),
            onConfirm = { viewModel.error.value = null }
        )
    }
}

/**
 * The row of navigation and selection buttons. Its enabled flags come straight from view-model
 * state, so they update when the history or selection changes.
 */
@Composable
private fun FmNavBar(
    viewModel: FileManagerViewModel,
    onCreate: () -> Unit,
    onRangeHelp: () -> Unit,
    onToggleTrash: () -> Unit
) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // goBack and goForward pop their stacks without a check of their own, so these enabled
        // flags keep the buttons from running on an empty stack.
        IconButton(onClick = viewModel::goBack, enabled = viewModel.canGoBack, content = ComposableSingletonsFmNavBars.backIcon)
        IconButton(onClick = viewModel::goForward, enabled = viewModel.canGoForward, content = ComposableSingletonsFmNavBars.forwardIcon)
        // A root folder has no parent, so the button is disabled there, and goParent also does
        // nothing when the parent is null.
        IconButton(onClick = viewModel::goParent, enabled = viewModel.dir.parentFile != null, content = ComposableSingletonsFmNavBars.parentIcon)
        IconButton(onClick = onCreate, content = ComposableSingletonsFmNavBars.createIcon)
        Spacer(Modifier.weight(1f))
        IconButton(onClick = viewModel::selectAll, content = ComposableSingletonsFmNavBars.selectAllIcon)
        // Only enabled when something is selected.
        IconButton(onClick = viewModel::clearSelection, enabled = viewModel.selection.isNotEmpty(), content = ComposableSingletonsFmNavBars.clearSelectionIcon)
        IconButton(onClick = onRangeHelp, content = ComposableSingletonsFmNavBars.rangeSelectHelpIcon)
        // The only button here whose icon is built inline. It flips the trash view.
        IconButton(onClick = onToggleTrash) {
            Icon(painterResource(R.drawable.ic_delete_outlined), contentDescription = stringResource(R.string.fm_trash))
        }
    }
}

/** Copy, cut and delete of the selection, and paste of the clipboard. */
@Composable
private fun FmActionBar(viewModel: FileManagerViewModel) {
    // Copy, cut and delete all clear the selection, so these three buttons disappear after one is
    // used.
    val selection = viewModel.selection
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        if (selection.isNotEmpty()) {
            TextButton(onClick = { viewModel.copy(selection) }) { Text(stringResource(R.string.generic_copy)) }
            TextButton(onClick = { viewModel.cut(selection) }) { Text(stringResource(R.string.fm_cut)) }
            TextButton(onClick = { viewModel.delete(selection) }) { Text(stringResource(R.string.generic_delete)) }
        }
        // After a cut, paste empties the clipboard at once and this button goes away. After a copy
        // the clipboard stays, so it can be pasted again elsewhere.
        if (viewModel.clipboard.isNotEmpty()) {
            TextButton(onClick = { viewModel.paste() }) { Text(stringResource(R.string.generic_paste)) }
        }
    }
}

/** Folders, then files, each group a run of joined cards. */
@Composable
private fun FmEntryList(viewModel: FileManagerViewModel, onDialog: (FmDialog) -> Unit) {
    // Read during composition because the share callback runs outside composition, where it cannot
    // read a CompositionLocal.
    val context = LocalContext.current
    val entries by viewModel.entries.collectAsState()
    // partition gives (folders, files), each in listing order. Empty halves are dropped, so a
    // folder holding only 2 subfolders yields one group of 2.
    val groups = entries.partition { it.isDirectory() }.toList().filter { it.isNotEmpty() }
    // While anything is selected, a tap toggles selection instead of opening.
    val multiSelect = viewModel.selection.isNotEmpty()
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 12.dp)) {
        groups.forEach { group ->
            itemsIndexed(group, key = { _, entry -> entry.file.path }) { index, entry ->
                val position = FmCardPosition.of(index, group.size)
                val file = entry.file
                // A card that starts a group gets a 12 dp gap above it, and joined cards within a
                // group get 2 dp. A long press selects the range from the last toggled entry, and
                // Property scans a folder before its dialog opens.
                FmEntryItem(
                    entry = entry,
                    multiSelect = multiSelect,
                    selected = file in viewModel.selection,
                    cutMarked = viewModel.cutMode && file in viewModel.clipboard,
                    position = position,
                    modifier = Modifier.padding(
                        top = if (position == FmCardPosition.First || position == FmCardPosition.Single) 12.dp else 2.dp
                    ),
                    onClick = { if (multiSelect) viewModel.toggleSelection(file) else viewModel.open(file) },
                    onLongClick = { viewModel.selectRange(file) },
                    onSwipeTrigger = { viewModel.toggleSelection(file) },
                    onEdit = { onDialog(FmDialog.Edit(entry)) },
                    onRename = { onDialog(FmDialog.Rename(entry)) },
                    onProperty = {
                        if (entry.isDirectory()) viewModel.scan(file)
                        onDialog(FmDialog.Property(entry))
                    },
                    onExtract = { viewModel.extract(file) },
                    onShare = { viewModel.share(context, file) },
                    onCompress = { viewModel.compress(file) },
                    onCopy = { viewModel.copy(listOf(file)) },
                    onCut = { viewModel.cut(listOf(file)) },
                    onDelete = { viewModel.delete(listOf(file)) }
                )
            }
        }
    }
}

/**
 * Lists trashed items by name, with the deletion time below and an icon from the name's extension.
 * A tap passes the item to onOpen.
 */
@Composable
private fun FmTrashList(items: List<FmTrashItem>, onOpen: (FmTrashItem) -> Unit) {
    LazyColumn(Modifier.fillMaxSize()) {
        // The path of each trashed file is the item key.
        items(items, key = { it.file.path }) { item ->
            ListItem(
                headlineContent = { Text(item.name) },
                supportingContent = { Text(formatDate(item.deletedMs)) },
                leadingContent = { FmIcons.IconFor(item.name, item.file.isDirectory) },
                modifier = Modifier.clickable { onOpen(item) }
            )
        }
    }
}

/**
 * Draws the one open dialog. Confirm actions start view-model work and then call onDismiss, so the
 * dialog closes without waiting. Failures appear later through the view model's error flow.
 */
@Composable
private fun FmDialogHost(dialog: FmDialog, viewModel: FileManagerViewModel, onDismiss: () -> Unit) {
    when (dialog) {
        is FmDialog.Rename -> FmNameDialog(
            title = stringResource(R.string.generic_rename),
            initial = dialog.entry.name,
            onConfirm = { viewModel.rename(dialog.entry.file, it); onDismiss() },
            onDismiss = onDismiss
        )
        // The Create branch also passes whether to make a folder.
        FmDialog.Create -> {
            // Remembered inside this branch, which leaves composition when the dialog closes, so
            // each new Create dialog starts with folder selected.
            var folder by remember { mutableStateOf(true) }
            FmNameDialog(
                title = stringResource(R.string.control_editor_layers_create),
                initial = "",
                onConfirm = { viewModel.create(it, folder); onDismiss() },
                onDismiss = onDismiss
            ) {
                // The two chips act as a pair of radio options over the one folder flag.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilterChip(selected = !folder, onClick = { folder = false }, label = { Text(stringResource(R.string.fm_new_file)) })
                    FilterChip(selected = folder, onClick = { folder = true }, label = { Text(stringResource(R.string.resource_pack_manage_type_folder)) })
                }
            }
        }
        is FmDialog.Edit -> FmTextEditDialog(
            file = dialog.entry.file,
            onSave = { viewModel.saveText(dialog.entry.file, it); onDismiss() },
            onDismiss = onDismiss
        )
        is FmDialog.Property -> if (dialog.entry.isDirectory()) {
            // Shows whatever dirScan holds. onProperty starts a scan just before this opens, so it
            // is normally the scan of this folder.
            val scan by viewModel.dirScan.collectAsState()
            val stats = scan?.stats
            // The text is "calculating" while a scan runs, and "-" when no scan state exists or
            // the scan is not running.
            val pending = if (scan?.running == true) stringResource(R.string.fm_calculating) else "-"
            FmPropertyDialog(
                entry = dialog.entry,
                sizeText = stats?.let { formatFileSize(it.totalSize) } ?: pending,
                onDismiss = onDismiss
            ) {
                PropertyRow(label = R.string.fm_property_files, value = stats?.fileCount?.toString() ?: pending)
                PropertyRow(label = R.string.fm_property_folders, value = stats?.dirCount?.toString() ?: pending)
                // The progress bar shows only while the scan runs and disappears when the stats
                // arrive.
                if (scan?.running == true) LinearProgressIndicator(Modifier.fillMaxWidth())
            }
        } else {
            // A file's size comes from the listed entry, so it is the length read when the folder
            // was last listed.
            FmPropertyDialog(entry = dialog.entry, sizeText = formatFileSize(dialog.entry.size), onDismiss = onDismiss)
        }
        is FmDialog.TrashProperty -> {
            // A trashed file's size is read from disk when the dialog draws. A trashed folder
            // shows "-" and gets the scan state instead, and other entries get a null scan state.
            val item = dialog.item
            val scan by viewModel.dirScan.collectAsState()
            val isDirectory = item.file.isDirectory
            FmTrashPropertyDialog(
                name = item.name,
                sourcePath = item.sourcePath,
                isDirectory = isDirectory,
                sizeText = if (isDirectory) "-" else formatFileSize(item.file.length()),
                deletedText = formatDate(item.deletedMs),
                dirScan = if (isDirectory) scan else null,
                onDismiss = onDismiss
            )
        }
        // A single-button dialog, so dismissing it also runs onDismiss.
        FmDialog.RangeHelp -> FmAlertDialog(
            title = stringResource(R.string.fm_range_select_help),
            text = { Text(stringResource(R.string.fm_range_select_help_text)) },
            confirmText = stringResource(R.string.generic_got_it),
            onConfirm = onDismiss
        )
    }
}
