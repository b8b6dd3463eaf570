/*
 * Supplies shared composable content for the launcher screen: two icon lambdas and one text label.
 * The launch icon and the launch label both resolve main_launch_game, so the icon's content
 * description matches the visible text.
 */
package com.prinetec.zalithlauncher.ui.screens.content

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.components.MarqueeText

val versionSettingsIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_settings_filled),
        contentDescription = stringResource(R.string.versions_manage_settings)
    )
}

/**
 * Only this icon sets a tint, the theme's primary color. The settings icon keeps Icon's default
 * tint from LocalContentColor.
 */
val launchGameIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_play_arrow_filled),
        contentDescription = stringResource(R.string.main_launch_game),
        tint = MaterialTheme.colorScheme.primary
    )
}

val launchGameButtonText: @Composable RowScope.() -> Unit = {
    MarqueeText(
        text = stringResource(R.string.main_launch_game)
    )
}
