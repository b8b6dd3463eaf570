/*
 * Holds the file manager's dialogs, each built on material3 AlertDialog through FmAlertDialog.
 * FmNameDialog keeps its own field text and hands a trimmed, non-blank name to its caller.
 * FmPropertyDialog lays out PropertyRow lines from an entry snapshot, with an extra slot for a
 * folder's counts. FmTextEditDialog loads the whole file into an editable field and returns the
 * edited text on save.
 */
package com.prinetec.zalithlauncher.filemanager.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.filemanager.logic.entry.FmEntry
import com.prinetec.zalithlauncher.filemanager.ui.theme.fmSecondaryTextColor
import com.prinetec.zalithlauncher.utils.formatDate
import java.io.File

/** An alert dialog with one confirm button and, when [dismissText] is given, a dismiss button. */
@Composable
fun FmAlertDialog(
    title: String,
    text: @Composable () -> Unit,
    confirmText: String,
    onConfirm: () -> Unit,
    dismissText: String? = null,
    onDismiss: () -> Unit = onConfirm
) {
    // With no dismissText the dismiss button is null and no second button is drawn. A back press
    // or an outside tap calls onDismiss, which is the confirm action unless another is given.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onConfirm) { Text(confirmText) } },
        dismissButton = dismissText?.let { { TextButton(onClick = onDismiss) { Text(it) } } },
        title = { Text(title) },
        text = text
    )
}

/** A "label  value" line of a properties dialog. */
@Composable
fun PropertyRow(label: Int, value: String) {
    // The label takes 35 % of the row and the value 65 %, so values line up across rows.
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
        Text(
            text = stringResource(label),
            modifier = Modifier.weight(0.35f),
            color = fmSecondaryTextColor(),
            style = MaterialTheme.typography.bodyMedium
        )
        Text(text = value, modifier = Modifier.weight(0.65f), style = MaterialTheme.typography.bodyMedium)
    }
}

/** Asks for a name; [extra] adds content below the field. */
@Composable
fun FmNameDialog(
    title: String,
    initial: String,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
    extra: @Composable ColumnScope.() -> Unit = ComposableSingletonsFmDialogs.emptyNameDialogExtra
) {
    // Seeded once from initial. Later changes to initial are ignored while the dialog stays shown.
    var name by remember { mutableStateOf(initial) }
    FmAlertDialog(
        title = title,
        text = {
            Column {
                // The field is limited to one line, since the result is used as a name.
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text(stringResource(R.string.fm_new_name)) },
                    singleLine = true
                )
                // Drawn in the same Column, under the field.
                extra()
            }
        },
        confirmText = stringResource(R.string.generic_confirm),
        onConfirm = { if (name.isNotBlank()) onConfirm(name.trim()) },
        dismissText = stringResource(R.string.generic_cancel),
        onDismiss = onDismiss
    )
}

/** Properties of a listed entry; [extra] adds rows after the size (a folder's counts). */
@Composable
fun FmPropertyDialog(
    entry: FmEntry,
    sizeText: String,
    onDismiss: () -> Unit,
    extra: @Composable ColumnScope.() -> Unit = ComposableSingletonsFmDialogs.emptyPropertyDialogExtra
) {
    // Close is the only button, and dismissing does the same thing.
    FmAlertDialog(
        title = stringResource(R.string.fm_property),
        text = {
            Column(Modifier.fillMaxWidth()) {
                // The rows show the entry's name, path, type and size, then extra, then the
                // modification time.
                PropertyRow(label = R.string.fm_new_name, value = entry.name)
                PropertyRow(label = R.string.fm_property_path, value = entry.file.absolutePath)
                PropertyRow(
                    label = R.string.fm_property_type,
                    value = stringResource(
                        if (entry.isDirectory()) R.string.resource_pack_manage_type_folder else R.string.fm_new_file
                    )
                )
                PropertyRow(label = R.string.fm_property_size, value = sizeText)
                // The extra rows sit between size and modified time, which is where a folder's
                // file and folder counts go.
                extra()
                // The time comes from the entry as it was listed, not from a fresh read of the
                // disk.
                PropertyRow(label = R.string.fm_property_modified, value = formatDate(entry.modifiedMs))
            }
        },
        confirmText = stringResource(R.string.generic_close),
        onConfirm = onDismiss
    )
}

/** Edits a text file; [onSave] gets the new text. */
@Composable
fun FmTextEditDialog(file: File, onSave: (String) -> Unit, onDismiss: () -> Unit) {
    // The whole file is read as UTF-8 text when the dialog first composes. Keying on file makes a
    // different file be read again.
    var text by remember(file) { mutableStateOf(file.readText()) }
    // Save hands the current text to onSave. Cancel or dismissal discards edits, since nothing is
    // written here.
    FmAlertDialog(
        title = file.name,
        text = {
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                modifier = Modifier.fillMaxWidth().heightIn(max = 400.dp)
            )
        },
        confirmText = stringResource(R.string.generic_save),
        onConfirm = { onSave(text) },
        dismissText = stringResource(R.string.generic_cancel),
        onDismiss = onDismiss
    )
}
