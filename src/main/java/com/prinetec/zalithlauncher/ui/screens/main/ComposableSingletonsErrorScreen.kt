/*
 * Holds the fixed icons and text labels used by the crash error screen, plus a preview that
 * renders ErrorScreen. Each is a top-level val, so one lambda instance is reused wherever it is
 * passed. The link share, share logs, restart and exit labels each come in two forms that show the
 * same string resource: a plain menu form and a RowScope form for button slots.
 */
package com.prinetec.zalithlauncher.ui.screens.main

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.prinetec.zalithlauncher.BuildKeys
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.activities.CrashType
import com.prinetec.zalithlauncher.ui.components.MarqueeText

/**
 * A null contentDescription marks this icon as decorative, so accessibility services skip it.
 */
internal val exitFullscreenIcon: @Composable () -> Unit = {
    Icon(painter = painterResource(id = R.drawable.ic_fullscreen_exit), contentDescription = null)
}

internal val launcherNameText: @Composable () -> Unit = {
    Text(text = BuildKeys.LAUNCHER_NAME)
}

internal val rotateScreenIcon: @Composable () -> Unit = {
    Icon(painter = painterResource(id = R.drawable.ic_mobile_rotate_filled), contentDescription = null)
}

internal val moreMenuIcon: @Composable () -> Unit = {
    Icon(painter = painterResource(id = R.drawable.ic_more_vert), contentDescription = stringResource(id = R.string.generic_more))
}

internal val linkShareMenuText: @Composable () -> Unit = {
    MarqueeText(text = stringResource(id = R.string.crash_link_share_button))
}

internal val shareLogsMenuText: @Composable () -> Unit = {
    MarqueeText(text = stringResource(id = R.string.crash_share_logs))
}

internal val restartMenuText: @Composable () -> Unit = {
    MarqueeText(text = stringResource(id = R.string.crash_restart))
}

internal val exitMenuText: @Composable () -> Unit = {
    MarqueeText(text = stringResource(id = R.string.crash_exit))
}

/**
 * The RowScope receiver lets this go straight into button content slots. Its text matches
 * linkShareMenuText, so a label change must be made in both places.
 */
internal val linkShareButtonText: @Composable RowScope.() -> Unit = {
    MarqueeText(text = stringResource(id = R.string.crash_link_share_button))
}

internal val shareLogsButtonText: @Composable RowScope.() -> Unit = {
    MarqueeText(text = stringResource(id = R.string.crash_share_logs))
}

internal val restartButtonText: @Composable RowScope.() -> Unit = {
    MarqueeText(text = stringResource(id = R.string.crash_restart))
}

internal val exitButtonText: @Composable RowScope.() -> Unit = {
    MarqueeText(text = stringResource(id = R.string.crash_exit))
}

/**
 * The body is empty on purpose: passing it as content leaves the error area blank, as the preview
 * below does.
 */
internal val emptyErrorContent: @Composable ColumnScope.() -> Unit = {
}

/**
 * The crash type, three true flags and four callbacks are passed by position, so they must follow
 * ErrorScreen's parameter order. The callbacks are empty, so taps in the preview do nothing.
 */
internal val errorScreenPreview: @Composable () -> Unit = {
    ErrorScreen(
        CrashType.LAUNCHER_CRASH,
        true,
        true,
        true,
        {},
        {},
        {},
        {},
        content = emptyErrorContent
    )
}
