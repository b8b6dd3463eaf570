/*
 * Reusable composable lambdas for the version-management and home screens, each emitting a
 * localized Text or a resource-backed Icon, so callers can pass them straight into the slot
 * parameters of Material components such as titles, labels, menu items and button content. They
 * share no state, and every string and drawable is resolved at composition time, so the output
 * follows the current locale and configuration. Icon lambdas ending in 20 or 24 fix that dp size
 * through Modifier.size.
 */
package com.prinetec.zalithlauncher.ui.screens.content.elements

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.components.MarqueeText

/**
 * Differs from MoreIcon24 only in its 20dp size; both use the same drawable and description.
 */
val MoreIcon20: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.ic_more_horiz),
        contentDescription = stringResource(R.string.generic_more),
        modifier = Modifier.size(20.dp)
    )
}

/**
 * Emits the same text as RenameTextMenu, but the two are separate values, so editing one leaves
 * the other unchanged.
 */
val RenameText: @Composable () -> Unit = {
    Text(text = stringResource(id = R.string.generic_rename))
}

val RenameIcon20: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.ic_edit_filled),
        contentDescription = stringResource(id = R.string.generic_rename),
        modifier = Modifier.size(20.dp)
    )
}

val DeleteText: @Composable () -> Unit = {
    Text(text = stringResource(id = R.string.generic_delete))
}

val DeleteIcon20: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.ic_delete_filled),
        contentDescription = stringResource(id = R.string.generic_delete),
        modifier = Modifier.size(20.dp)
    )
}

val GamePathEditTitle: @Composable () -> Unit = {
    Text(text = stringResource(R.string.versions_manage_game_path_edit_title))
}

/**
 * Emits four children with no container of its own, so the caller's slot decides the layout; in a
 * Column the tip and warning stack with a 4dp gap. The last line is a string literal rather than a
 * resource, so it is shown unchanged in every locale.
 */
val CleanupTip: @Composable () -> Unit = {
    Text(text = stringResource(R.string.versions_manage_cleanup_tip))
    Spacer(modifier = Modifier.height(4.dp))
    Text(text = stringResource(R.string.versions_manage_cleanup_warning))
    Text(text = "../assets/..")
}

val WarningTitle: @Composable () -> Unit = {
    Text(
        text = stringResource(id = R.string.generic_warning),
        style = MaterialTheme.typography.titleLarge
    )
}

/**
 * The RowScope receiver matches slots typed as RowScope lambdas, such as Material button content,
 * which a plain composable lambda would not fit.
 */
val CancelButtonText: @Composable RowScope.() -> Unit = {
    MarqueeText(text = stringResource(id = R.string.generic_cancel))
}

/**
 * The pinned flag picks the filled drawable when true and the outlined one when false; the content
 * description stays the same in both cases.
 */
val PinIcon: @Composable (pinned: Boolean) -> Unit = { pinned ->
    val icon = if (pinned) {
        painterResource(id = R.drawable.ic_pinned_filled)
    } else {
        painterResource(id = R.drawable.ic_pinned_outlined)
    }
    Icon(
        painter = icon,
        contentDescription = stringResource(id = R.string.versions_manage_pin),
        modifier = Modifier.rotate(45f)
    )
}

/**
 * Sized at 24dp, matching MoreIcon24, so the two can sit side by side at one size.
 */
val SettingsIcon24: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.ic_settings_filled),
        contentDescription = stringResource(id = R.string.versions_manage_settings),
        modifier = Modifier.size(24.dp)
    )
}

val MoreIcon24: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.ic_more_horiz),
        contentDescription = stringResource(R.string.generic_more),
        modifier = Modifier.size(24.dp)
    )
}

val RenameTextMenu: @Composable () -> Unit = {
    Text(text = stringResource(id = R.string.generic_rename))
}

/**
 * Same output as RenameIcon20: the same drawable, description and 20dp size.
 */
val RenameIconMenu20: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.ic_edit_filled),
        contentDescription = stringResource(id = R.string.generic_rename),
        modifier = Modifier.size(20.dp)
    )
}

val CopyText: @Composable () -> Unit = {
    Text(text = stringResource(id = R.string.generic_copy))
}

val CopyIcon20: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.ic_file_copy_filled),
        contentDescription = stringResource(id = R.string.generic_copy),
        modifier = Modifier.size(20.dp)
    )
}

val ExportText: @Composable () -> Unit = {
    Text(text = stringResource(id = R.string.versions_export))
}

val ExportIcon20: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.ic_folder_zip_filled),
        contentDescription = stringResource(id = R.string.versions_export),
        modifier = Modifier.size(20.dp)
    )
}

val AddVersionCardText: @Composable () -> Unit = {
    Text(text = stringResource(id = R.string.home_add_version_card))
}

/**
 * Uses the same string as AddVersionCardText for its content description, so the icon and the
 * label carry one text.
 */
val AddVersionCardIcon20: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.ic_add_box_filled),
        contentDescription = stringResource(id = R.string.home_add_version_card),
        modifier = Modifier.size(20.dp)
    )
}

val DeleteTextMenu: @Composable () -> Unit = {
    Text(text = stringResource(id = R.string.generic_delete))
}

/**
 * Same output as DeleteIcon20, which is held as a separate value.
 */
val DeleteIconMenu20: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.ic_delete_filled),
        contentDescription = stringResource(id = R.string.generic_delete),
        modifier = Modifier.size(20.dp)
    )
}
