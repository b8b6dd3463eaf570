package com.prinetec.zalithlauncher.ui.screens.content.download.game

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.prinetec.zalithlauncher.R

/**
 * A composable lambda value, so it fits icon slot parameters directly.
 */
val refreshIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_refresh),
        contentDescription = stringResource(R.string.generic_refresh),
    )
}

/**
 * Keeps its painter's size, as refreshIcon does, so the word on the drawable can be read.
 */
val deselectIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_deselect),
        contentDescription = stringResource(R.string.generic_clear)
    )
}
