/*
 * Draws one file-manager row for an FmEntry: a card that tints when selected or highlighted, fades
 * when cut-marked, and lifts while a swipe drag is in progress, showing the name over a size and
 * date subtitle. Taps and long presses are routed by multiSelect. In multi-select mode they go
 * straight to the caller's onClick and onLongClick. Otherwise this row's own menuExpanded state
 * opens FmEntryMenu, which picks the actions to show from the entry's archive type and whether it
 * is a file. Each MenuItem closes the menu and then runs the caller's callback.
 */
package com.prinetec.zalithlauncher.filemanager.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.filemanager.logic.entry.FmEntry
import com.prinetec.zalithlauncher.filemanager.ui.theme.fmCardColor
import com.prinetec.zalithlauncher.filemanager.ui.theme.fmOnCardColor
import com.prinetec.zalithlauncher.filemanager.ui.theme.fmSecondaryTextColor
import com.prinetec.zalithlauncher.filemanager.ui.theme.fmSelectionColor
import com.prinetec.zalithlauncher.utils.file.formatFileSize
import com.prinetec.zalithlauncher.utils.formatDate

/**
 * 条目卡片：支持按住拖动以触发文件操作
 * 依旧保持长按弹出菜单
 */
@Composable
fun FmEntryItem(
    entry: FmEntry,
    multiSelect: Boolean,
    selected: Boolean,
    cutMarked: Boolean,
    highlighted: Boolean = false,
    position: FmCardPosition = FmCardPosition.Single,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
    onLongClick: () -> Unit = {},
    onSwipeTrigger: () -> Unit = {},
    onEdit: () -> Unit = {},
    onRename: () -> Unit = {},
    onProperty: () -> Unit = {},
    onExtract: () -> Unit = {},
    onShare: () -> Unit = {},
    onCompress: () -> Unit = {},
    onCopy: () -> Unit = {},
    onCut: () -> Unit = {},
    onDelete: () -> Unit = {}
) {
    // Each row holds its own menu state, kept across recompositions by remember. It is set to true
    // only by the taps and long presses below, and only outside multi-select mode. FmEntryMenu's
    // onDismiss sets it back to false.
    var menuExpanded by remember { mutableStateOf(false) }
    // The corner shape follows the row's position, Single by default, so neighbouring cards can
    // look joined.
    val shape = rememberFmCardShape(position)
    // This swipe state is shared: fmSwipeTrigger receives it, and the Surface reads isDragging and
    // dragFraction from it for z-order and shadow.
    val swipeState = rememberFmSwipeTriggerState()

    val selectionColor = fmSelectionColor()
    // The "off" tint is the same colour at zero alpha, so animating between the two changes only
    // the alpha.
    val transparentSelectionColor = selectionColor.copy(alpha = 0f)

    // Selected and highlighted rows get the same tint. The colour animates on each change instead
    // of jumping.
    val bg by animateColorAsState(if (selected || highlighted)
        selectionColor else transparentSelectionColor)
    // Cut-marked entries dim to 60% opacity. Only the icon and the text column take this alpha,
    // not the background tint.
    val contentAlpha by animateFloatAsState(if (cutMarked) .6f else 1f)
    // A long press opens the menu in single mode. Outside multi-select mode, onLongClick is
    // therefore never called.
    val longClickAction = {
        if (multiSelect) onLongClick()
        else menuExpanded = true
    }
    // A tap calls onClick in multi-select mode. In single mode the entry decides.
    val clickAction = {
        if (multiSelect) {
            onClick()
        } else {
            // A file opens the action menu. Any entry whose isFile() is false goes to onClick
            // instead, so the caller never sees a single-mode tap on a file.
            if (entry.isFile()) {
                menuExpanded = true
            } else {
                onClick()
            }
        }
    }

    // While dragging, zIndex 1 draws this card above its siblings. The shadow grows with the drag,
    // e.g. a dragFraction of 0.5 gives 6.dp × 0.5 = 3.dp, and 0 gives no shadow.
    Surface(
        modifier = modifier
            .zIndex(if (swipeState.isDragging()) 1f else 0f)
            .fillMaxWidth()
            .fmSwipeTrigger(
                state = swipeState,
                enabled = true,
                onSwipeTrigger = onSwipeTrigger
            ),
        shape = shape,
        color = fmCardColor(),
        shadowElevation = 6.dp * swipeState.dragFraction
    ) {
        // The background comes before combinedClickable and padding after it. The tint and the
        // click area therefore cover the whole row including its padding, and the click ripple
        // draws over the tint.
        Row(
            Modifier
                .fillMaxWidth()
                .background(bg)
                .combinedClickable(
                    onLongClick = longClickAction,
                    onClick = clickAction
                )
                .padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 图标
            FmIcons.IconFor(entry.name, entry.isDirectory(), Modifier.alpha(contentAlpha))

            // The dropdown menu is placed in this inner Row beside the text, so it opens from the
            // row's content area.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The menu is not composed at all in multi-select mode, so no entry actions can be
                // reached there.
                if (!multiSelect) {
                    FmEntryMenu(
                        menuExpanded,
                        { menuExpanded = false },
                        entry,
                        onEdit,
                        onRename,
                        onProperty,
                        onExtract,
                        onShare,
                        onCompress,
                        onCopy,
                        onCut,
                        onDelete
                    )
                }

                // The fade is applied here and to the icon separately, leaving the menu at full
                // opacity.
                Column(
                    Modifier.alpha(contentAlpha),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The name is cut to one line with an ellipsis. The subtitle scrolls instead.
                    Text(
                        text = entry.name,
                        modifier = Modifier.fillMaxWidth(),
                        color = fmOnCardColor(),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    // The subtitle gets the full width so its marquee has a fixed bound to scroll
                    // within.
                    EntrySubtitle(entry, Modifier.fillMaxWidth())
                }
            }
        }
    }
}

/**
 * Shows size then date for non-directories, and only the date for directories. The marquee repeats
 * Int.MAX_VALUE times, so overflowing text keeps scrolling while the row is shown.
 */
@Composable
private fun EntrySubtitle(
    entry: FmEntry,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.basicMarquee(iterations = Int.MAX_VALUE),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (!entry.isDirectory()) {
            SubText(formatFileSize(entry.size))
        }
        SubText(formatDate(entry.modifiedMs))
    }
}

/**
 * Gives both subtitle parts the same secondary colour, small style and single-line ellipsis.
 */
@Composable
private fun SubText(text: String) {
    Text(
        text = text,
        color = fmSecondaryTextColor(),
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = MaterialTheme.typography.bodySmall
    )
}

/**
 * Chooses the actions from two flags. A non-archive file gets Edit and Rename|Archive. A
 * non-archive non-file gets Rename|Archive. An archive gets Rename and Archive|Extract. Every
 * entry then gets Copy|Cut. Files end with Delete and Property|Share, and other entries end with
 * Delete|Share and Property. Extract appears only when archiveType is non-null.
 */
@Composable
private fun FmEntryMenu(
    expanded: Boolean,
    onDismiss: () -> Unit,
    entry: FmEntry,
    onEdit: () -> Unit,
    onRename: () -> Unit,
    onProperty: () -> Unit,
    onExtract: () -> Unit,
    onShare: () -> Unit,
    onCompress: () -> Unit,
    onCopy: () -> Unit,
    onCut: () -> Unit,
    onDelete: () -> Unit,
) {
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismiss
    ) {
        // A null archiveType means the entry is not treated as an archive, so Extract is left out.
        if (entry.archiveType == null) {
            if (entry.isFile()) {
                MenuItem(
                    onDismiss = onDismiss,
                    labelRes = R.string.generic_edit,
                    iconRes = R.drawable.ic_edit_outlined,
                    action = onEdit,
                    modifier = Modifier.fillMaxWidth()
                )
            }

            // Two items in a Row, each with weight 1f, split the menu width in half.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                MenuItem(
                    onDismiss = onDismiss,
                    labelRes = R.string.generic_rename,
                    iconRes = R.drawable.ic_edit_filled,
                    action = onRename,
                    modifier = Modifier.weight(1f)
                )
                MenuItem(
                    onDismiss = onDismiss,
                    labelRes = R.string.fm_archive,
                    iconRes = R.drawable.ic_archive_filled,
                    action = onCompress,
                    modifier = Modifier.weight(1f)
                )
            }
        } else {
            MenuItem(
                onDismiss = onDismiss,
                labelRes = R.string.generic_rename,
                iconRes = R.drawable.ic_edit_filled,
                action = onRename,
                modifier = Modifier.fillMaxWidth()
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                MenuItem(
                    onDismiss = onDismiss,
                    labelRes = R.string.fm_archive,
                    iconRes = R.drawable.ic_archive_filled,
                    action = onCompress,
                    modifier = Modifier.weight(1f)
                )
                MenuItem(
                    onDismiss = onDismiss,
                    labelRes = R.string.fm_extract,
                    iconRes = R.drawable.ic_unarchive_filled,
                    action = onExtract,
                    modifier = Modifier.weight(1f)
                )
            }
        }

        // Copy and Cut are offered for every entry, whatever the branch above.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            MenuItem(
                onDismiss = onDismiss,
                labelRes = R.string.generic_copy,
                iconRes = R.drawable.ic_content_copy_filled,
                action = onCopy,
                modifier = Modifier.weight(1f)
            )
            MenuItem(
                onDismiss = onDismiss,
                labelRes = R.string.fm_cut,
                iconRes = R.drawable.ic_drive_file_move_filled,
                action = onCut,
                modifier = Modifier.weight(1f)
            )
        }

        // Files and non-files show the same Delete, Share and Property actions, only grouped into
        // different rows.
        if (entry.isFile()) {
            MenuItem(
                onDismiss = onDismiss,
                labelRes = R.string.generic_delete,
                iconRes = R.drawable.ic_delete_filled,
                action = onDelete,
                modifier = Modifier.fillMaxWidth()
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                MenuItem(
                    onDismiss = onDismiss,
                    labelRes = R.string.fm_property,
                    iconRes = R.drawable.ic_info_filled,
                    action = onProperty,
                    modifier = Modifier.weight(1f)
                )
                MenuItem(
                    onDismiss = onDismiss,
                    labelRes = R.string.generic_share,
                    iconRes = R.drawable.ic_share_filled,
                    action = onShare,
                    modifier = Modifier.weight(1f)
                )
            }
        } else {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                MenuItem(
                    onDismiss = onDismiss,
                    labelRes = R.string.generic_delete,
                    iconRes = R.drawable.ic_delete_filled,
                    action = onDelete,
                    modifier = Modifier.weight(1f)
                )
                MenuItem(
                    onDismiss = onDismiss,
                    labelRes = R.string.generic_share,
                    iconRes = R.drawable.ic_share_filled,
                    action = onShare,
                    modifier = Modifier.weight(1f)
                )
            }

            MenuItem(
                onDismiss = onDismiss,
                labelRes = R.string.fm_property,
                iconRes = R.drawable.ic_info_filled,
                action = onProperty,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}

/**
 * Wraps one dropdown entry so that picking it always closes the menu before the action runs. The
 * icon has no content description, because the label text beside it names the action.
 */
@Composable
private fun MenuItem(
    onDismiss: () -> Unit,
    labelRes: Int,
    iconRes: Int,
    action: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Keyed on both lambdas, so a new onDismiss or action rebuilds the click handler instead of
    // keeping a stale one.
    val onClickAction = remember(onDismiss, action) {
        {
            // Dismiss runs first, so the menu state is already false by the time the action
            // starts, whatever the action does next.
            onDismiss()
            action()
        }
    }

    DropdownMenuItem(
        text = { Text(stringResource(labelRes)) },
        onClick = onClickAction,
        modifier = modifier,
        leadingIcon = { Icon(painterResource(iconRes), null) }
    )
}
