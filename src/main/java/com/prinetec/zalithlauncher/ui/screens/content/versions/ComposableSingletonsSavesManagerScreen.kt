/*
 * Supplies fixed composable bodies for a saves manager screen: sort and refresh icons, a search
 * hint, a filter label, an info text and icon, and text-plus-icon pairs for quick play, rename,
 * backup and delete. Each value is built once, when the object is first used, and every read
 * returns that same lambda. String and drawable lookups run only when a lambda is invoked inside
 * composition, so they follow the current locale and configuration. None of the lambdas take
 * parameters or hold state.
 */
package com.prinetec.zalithlauncher.ui.screens.content.versions

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.prinetec.zalithlauncher.R

/**
 * 用于存放@Composable lambda表达式的唯一实例
 */
object ComposableSingletonsSavesManagerScreen {
    /**
     * There is no size modifier, so the icon takes Icon's default 24.dp, and accessibility
     * services read its description aloud.
     */
    internal val sortIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(
                R.drawable.ic_sort
            ),
            contentDescription = stringResource(
                R.string.sort_by
            )
        )
    }

    /**
     * The style is built from scratch rather than from theme typography, so only color and size
     * are set and every other attribute keeps TextStyle defaults.
     */
    internal val searchHint: @Composable () -> Unit = {
        Text(
            text = stringResource(
                R.string.generic_search
            ),
            style = LocalContentColor.current.let {
                // Reading LocalContentColor here makes the hint adopt whatever content color the
                // enclosing component provides; copy keeps that color and replaces only the size,
                // e.g. a provided onSurface color stays and the size becomes 12.sp.
                TextStyle(color = it)
            }.copy(fontSize = 12.sp)
        )
    }

    /**
     * labelMedium ties this label's size to the theme, unlike the fixed 12.sp hint above.
     */
    internal val onlyShowValidLabel: @Composable () -> Unit = {
        Text(
            text = stringResource(
                R.string.manage_only_show_valid
            ),
            style = MaterialTheme.typography.labelMedium
        )
    }

    internal val refreshIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(
                R.drawable.ic_refresh
            ),
            contentDescription = stringResource(
                R.string.generic_refresh
            )
        )
    }

    /**
     * Uses the same string as the description of infoIcon, so the visible text and the spoken label
     * match.
     */
    internal val infoText: @Composable () -> Unit = {
        Text(
            text = stringResource(
                R.string.saves_manage_info
            )
        )
    }

    internal val infoIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(
                R.drawable.ic_info_outlined
            ),
            contentDescription = stringResource(
                R.string.saves_manage_info
            )
        )
    }

    /**
     * Sized at 18.dp, smaller than the 20.dp action icons below.
     */
    internal val copyIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(
                R.drawable.ic_copy_all_outlined
            ),
            contentDescription = stringResource(
                R.string.generic_copy
            ),
            modifier = Modifier.size(18.dp)
        )
    }

    /**
     * The explicit 20.dp overrides the 24.dp default; the rename, backup and delete icons use the
     * same size.
     */
    internal val quickPlayIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(
                R.drawable.ic_play_arrow_filled
            ),
            contentDescription = stringResource(
                R.string.saves_manage_quick_play
            ),
            modifier = Modifier.size(20.dp)
        )
    }

    /**
     * The rename label shares its string with the description of renameIcon.
     */
    internal val renameText: @Composable () -> Unit = {
        Text(
            text = stringResource(
                R.string.generic_rename
            )
        )
    }

    internal val renameIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(
                R.drawable.ic_edit_filled
            ),
            contentDescription = stringResource(
                R.string.generic_rename
            ),
            modifier = Modifier.size(20.dp)
        )
    }

    internal val backupText: @Composable () -> Unit = {
        Text(
            text = stringResource(
                R.string.saves_manage_backup
            )
        )
    }

    internal val backupIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(
                R.drawable.ic_save_filled
            ),
            contentDescription = stringResource(
                R.string.saves_manage_backup
            ),
            modifier = Modifier.size(20.dp)
        )
    }

    internal val deleteText: @Composable () -> Unit = {
        Text(
            text = stringResource(
                R.string.generic_delete
            )
        )
    }

    /**
     * The delete icon keeps the shared 20.dp size and reuses the label string of deleteText.
     */
    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(
                R.drawable.ic_delete_filled
            ),
            contentDescription = stringResource(
                R.string.generic_delete
            ),
            modifier = Modifier.size(20.dp)
        )
    }
}
