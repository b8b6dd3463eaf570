/*
 * Holds shared icons for the main screen as top-level values, so each lambda is built once and
 * passed into composable slots. Most take a localized content description; folderIcon passes null,
 * so it is treated as decorative. Sizes are fixed per icon at 24, 28 and 20 dp, while mainMenuIcon
 * and folderIcon keep Icon's default size.
 */
package com.prinetec.zalithlauncher.ui.screens.main

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.prinetec.zalithlauncher.R

internal val backIcon: @Composable () -> Unit = {
    Icon(painter = painterResource(id = R.drawable.ic_arrow_back), contentDescription = stringResource(id = R.string.generic_back), modifier = Modifier.size(24.dp))
}

internal val mainMenuIcon: @Composable () -> Unit = {
    Icon(painter = painterResource(id = R.drawable.ic_home_filled), contentDescription = stringResource(id = R.string.generic_main_menu))
}

internal val folderIcon: @Composable () -> Unit = {
    Icon(painter = painterResource(id = R.drawable.ic_folder_filled), contentDescription = null)
}

internal val collapseIcon: @Composable () -> Unit = {
    Icon(painter = painterResource(id = R.drawable.ic_arrow_left_rounded), contentDescription = stringResource(id = R.string.generic_collapse), modifier = Modifier.size(28.dp))
}

internal val cancelIcon: @Composable () -> Unit = {
    Icon(painter = painterResource(id = R.drawable.ic_close), contentDescription = stringResource(id = R.string.generic_cancel), modifier = Modifier.size(20.dp))
}
