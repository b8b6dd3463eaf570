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

/**
 * Each value is built once, when the object is first used, so every caller shares one lambda
 * instance instead of making a new one on each call.
 */
object ComposableSingletons {
    internal val lambda1989618416: @Composable () -> Unit = {
        Icon(painter = painterResource(R.drawable.ic_check), contentDescription = null)
    }

    /**
     * The color is read from LocalContentColor at composition, so the text takes on its
     * container's content color.
     */
    internal val lambda1923195077: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.generic_search),
            style = TextStyle(color = LocalContentColor.current).copy(fontSize = 12.sp)
        )
    }

	internal val lambda2050332239: @Composable () -> Unit = {
		Icon(painter = painterResource(R.drawable.ic_update), contentDescription = null)
	}
	
	internal val lambda661349628: @Composable () -> Unit = {
		Icon(
			painter = painterResource(R.drawable.ic_info_outlined),
			contentDescription = stringResource(R.string.mods_manage_info),
		)
	}

    internal val lambda2059610455: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_sort),
            contentDescription = stringResource(R.string.sort_by)
        )
    }

    internal val lambda1649344115: @Composable () -> Unit = {
        Icon(painter = painterResource(R.drawable.ic_refresh), contentDescription = stringResource(R.string.generic_refresh))
    }

	internal val lambda501714420: @Composable () -> Unit = {
		Icon(
			painter = painterResource(R.drawable.ic_info_outlined),
			contentDescription = stringResource(R.string.mods_manage_info)
		)
	}

	internal val lambda637237497: @Composable () -> Unit = {
		Icon(
			painter = painterResource(R.drawable.ic_block_outlined),
			contentDescription = null
		)
	}

	internal val lambda133286991: @Composable () -> Unit = {
		Text(text = stringResource(R.string.mods_manage_info))
	}	

	internal val lambda1123684471: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_delete_outlined),
            contentDescription = stringResource(R.string.generic_delete)
        )
    }
	
	/**
	 * The ColumnScope receiver is what lets this be passed as WarningItem's content.
	 */
	internal val lambda297234667: @Composable ColumnScope.() -> Unit = {
		Text(
			text = stringResource(R.string.mods_manage_no_loader),
			style = MaterialTheme.typography.titleSmall
		)
	}

	/**
	 * lambda297234667 is read when this lambda runs, not when it is built, so the order of
	 * declarations in this object does not matter.
	 */
	internal val lambda1570761307: @Composable LazyItemScope.() -> Unit = {
		WarningItem(
			modifier = Modifier.fillMaxWidth(),
			content = lambda297234667
		)
	}

	internal val lambda37301824: @Composable () -> Unit = {
		Icon(
			painter = painterResource(R.drawable.ic_filter_alt_outlined),
			contentDescription = stringResource(R.string.mods_update_task_filter)
		)
	}

	internal val lambda1714771234: @Composable () -> Unit = {
		Icon(painter = painterResource(R.drawable.ic_refresh), contentDescription = stringResource(R.string.generic_refresh))
	}

	internal val lambda2080171958: @Composable () -> Unit = {
		Icon(painter = painterResource(R.drawable.ic_delete_outlined), contentDescription = null)
	}

	internal val lambda434955789: @Composable () -> Unit = {
		Icon(painter = painterResource(R.drawable.ic_select_all), contentDescription = null)
	}

	internal val lambda352801454: @Composable () -> Unit = {
		Icon(painter = painterResource(R.drawable.ic_deselect), contentDescription = null)
	}
}
