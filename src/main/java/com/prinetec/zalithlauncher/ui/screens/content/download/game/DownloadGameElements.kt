/*
 * Defines two reusable icon lambdas that draw drawable resources with localized content
 * descriptions, for any slot taking a composable icon.
 */
package com.prinetec.zalithlauncher.ui.screens.content.download.game

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.prinetec.zalithlauncher.R

/**
 * No modifier is passed, so this icon uses Icon's default size.
 */
val refreshIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_refresh),
        contentDescription = stringResource(R.string.generic_refresh),
    )
}

/**
 * The explicit 24 dp size fixes this icon's size whatever the drawable's own dimensions.
 */
val deselectIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_deselect),
        contentDescription = stringResource(R.string.generic_clear),
        modifier = Modifier.size(24.dp)
    )
}
