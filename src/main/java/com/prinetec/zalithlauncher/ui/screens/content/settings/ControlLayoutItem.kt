/*
 * Draws one row of the control layout list: a radio mark for the selection, the layout's name,
 * author and version, then copy and delete buttons. The layout info is read from the file by
 * readControlLayoutInfo and kept for as long as the item stays the same. A file that can't be read
 * shows its file name and no detail line. Taps on the row and on both buttons go straight to the
 * caller's callbacks.
 */
package com.prinetec.zalithlauncher.ui.screens.content.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.game.control.ControlData
import com.prinetec.zalithlauncher.ui.components.MarqueeText
import java.util.Locale

/**
 * One layout of the list: its name in [locale] (the file name when the file has none), author and
 * version; a tap opens (selects) it.
 */
@Composable
fun ControlLayoutItem(
    modifier: Modifier = Modifier,
    item: ControlData,
    locale: Locale,
    isSelected: Boolean,
    onOpen: () -> Unit,
    onCopy: () -> Unit,
    onDelete: () -> Unit
) {
    // Keyed on item, so the file is read once per item rather than on every recomposition.
    val info = remember(item) { readControlLayoutInfo(item.file) }
    Surface(
        modifier = modifier,
        onClick = onOpen,
        shape = MaterialTheme.shapes.large,
        color = if (isSelected) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.surfaceContainer
    ) {
        Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // With onClick null, the radio button takes no taps of its own; the surface handles
            // the tap.
            RadioButton(selected = isSelected, onClick = null)
            Column(modifier = Modifier.weight(1f).padding(horizontal = 8.dp)) {
                MarqueeText(
                    text = info?.nameFor(locale) ?: item.file.nameWithoutExtension,
                    style = MaterialTheme.typography.titleSmall
                )
                // Blank values are dropped; e.g. author "" and version "1.0" shows just "1.0", and
                // a null info or two blank values hides the line.
                val details = listOfNotNull(info?.author, info?.versionName).filter { it.isNotBlank() }
                if (details.isNotEmpty()) {
                    Text(text = details.joinToString(" · "), style = MaterialTheme.typography.bodySmall)
                }
            }
            IconButton(onClick = onCopy, content = ComposableSingletonsControlManageScreen.copyIcon)
            IconButton(onClick = onDelete, content = ComposableSingletonsControlManageScreen.deleteIcon)
        }
    }
}
