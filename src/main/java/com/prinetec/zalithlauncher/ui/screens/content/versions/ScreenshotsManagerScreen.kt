package com.prinetec.zalithlauncher.ui.screens.content.versions

import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp

import com.prinetec.zalithlauncher.R

/**
 * Top-level lambdas are single shared instances, reused by every caller.
 */
private val lambdaExportIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_file_export_outlined),
        contentDescription = stringResource(R.string.screenshots_manage_export)
    )
}

private val lambdaSortIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_sort),
        contentDescription = stringResource(R.string.sort_by)
    )
}

/**
 * The colour is read from LocalContentColor when composed, so the text follows the enclosing
 * content colour at a fixed 12sp size.
 */
val lambdaSearchText: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.generic_search),
        style = TextStyle(color = LocalContentColor.current).copy(fontSize = 12.sp)
    )
}

/**
 * No content description, so accessibility services skip this icon and the enclosing control must
 * carry any label. The select-all and deselect icons behave the same.
 */
val lambdaDeleteIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_delete_outlined),
        contentDescription = null
    )
}

private val lambdaSelectAllIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_select_all),
        contentDescription = null
    )
}

private val lambdaDeselectIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_deselect),
        contentDescription = null
    )
}

private val lambdaRefreshIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_refresh),
        contentDescription = stringResource(R.string.generic_refresh)
    )
}
