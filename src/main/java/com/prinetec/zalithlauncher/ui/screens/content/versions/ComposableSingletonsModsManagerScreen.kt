/*
 * Holds icon and text composables as lambdas stored in one object, so callers get the same lambda
 * instance on every recomposition rather than a new one. Each lambda is built once, when the
 * object is first accessed, but it reads its string and drawable resources only when it is
 * composed, so locale and theme changes still apply. noLoaderWarningItem composes WarningItem and
 * passes it noLoaderWarningText as content.
 */
package com.prinetec.zalithlauncher.ui.screens.content.versions

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import com.prinetec.zalithlauncher.R

object ComposableSingletonsModsManagerScreen {
    /**
     * With a null content description, accessibility services treat the check mark as decorative
     * and announce nothing for it.
     */
    internal val checkIcon: @Composable () -> Unit = {
        Icon(painter = painterResource(R.drawable.ic_check), contentDescription = null)
    }

    /**
     * The text colour is read from LocalContentColor when the hint is composed, so the hint takes
     * whatever content colour its parent provides, at a fixed 12sp size.
     */
    internal val searchHint: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.generic_search),
            style = TextStyle(color = LocalContentColor.current).copy(fontSize = 12.sp)
        )
    }

	internal val updateIcon: @Composable () -> Unit = {
		Icon(painter = painterResource(R.drawable.ic_update), contentDescription = null)
	}
	
	internal val infoIcon: @Composable () -> Unit = {
		Icon(
			painter = painterResource(R.drawable.ic_info_outlined),
			contentDescription = stringResource(R.string.mods_manage_info),
		)
	}

    internal val sortIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_sort),
            contentDescription = stringResource(R.string.sort_by)
        )
    }

    internal val refreshIcon: @Composable () -> Unit = {
        Icon(painter = painterResource(R.drawable.ic_refresh), contentDescription = stringResource(R.string.generic_refresh))
    }

	internal val modInfoIcon: @Composable () -> Unit = {
		Icon(
			painter = painterResource(R.drawable.ic_info_outlined),
			contentDescription = stringResource(R.string.mods_manage_info)
		)
	}

	/**
	 * The disabled marker has no content description, so any spoken meaning has to come from the
	 * surrounding content.
	 */
	internal val disabledIcon: @Composable () -> Unit = {
		Icon(
			painter = painterResource(R.drawable.ic_block_outlined),
			contentDescription = null
		)
	}

	internal val modInfoText: @Composable () -> Unit = {
		Text(text = stringResource(R.string.mods_manage_info))
	}	

	internal val deleteModIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_delete_outlined),
            contentDescription = stringResource(R.string.generic_delete)
        )
    }
	
	/**
	 * The ColumnScope receiver means this text can only be invoked from inside a column-scoped
	 * slot such as WarningItem's content. Its title-small typography comes from the current
	 * MaterialTheme.
	 */
	internal val noLoaderWarningText: @Composable ColumnScope.() -> Unit = {
		Text(
			text = stringResource(R.string.mods_manage_no_loader),
			style = MaterialTheme.typography.titleSmall
		)
	}

	/**
	 * noLoaderWarningText is read when this lambda runs, not when it is built, so the order of
	 * declarations in this object does not matter.
	 */
	internal val noLoaderWarningItem: @Composable LazyItemScope.() -> Unit = {
		WarningItem(
			modifier = Modifier.fillMaxWidth(),
			content = noLoaderWarningText
		)
	}

	/**
	 * Unlike the selection icons below, this filter icon carries a description, so it is announced
	 * on its own.
	 */
	internal val updateFilterIcon: @Composable () -> Unit = {
		Icon(
			painter = painterResource(R.drawable.ic_filter_alt_outlined),
			contentDescription = stringResource(R.string.mods_update_task_filter)
		)
	}

	internal val updateRefreshIcon: @Composable () -> Unit = {
		Icon(painter = painterResource(R.drawable.ic_refresh), contentDescription = stringResource(R.string.generic_refresh))
	}

	/**
	 * This icon and the select-all and deselect icons have no content descriptions, so each one
	 * alone gives no spoken label.
	 */
	internal val selectionDeleteIcon: @Composable () -> Unit = {
		Icon(painter = painterResource(R.drawable.ic_delete_outlined), contentDescription = null)
	}

	internal val selectAllIcon: @Composable () -> Unit = {
		Icon(painter = painterResource(R.drawable.ic_select_all), contentDescription = null)
	}

	internal val deselectIcon: @Composable () -> Unit = {
		Icon(painter = painterResource(R.drawable.ic_deselect), contentDescription = null)
	}
}
