/*
 * Builds the main screen's first-run tutorial. Three `GuideEntry` steps, read from string
 * resources, are handed to one `GuideController` that is remembered for the composition. A
 * `LaunchedEffect` starts the controller only while `GuideProgress` has no played flag for
 * `GuideKeys.Main`. The controller's `onFinish` writes that flag.
 */
package com.prinetec.zalithlauncher.ui.guide

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.prinetec.guide.GuideBack
import com.prinetec.guide.GuideController
import com.prinetec.guide.GuideEntry
import com.prinetec.guide.GuidePlacement
import com.prinetec.zalithlauncher.R

/**
 * The main screen's guide: a welcome, then the rail's versions and accounts (anchors `rail_home`,
 * `rail_accounts`). It starts only when it was never played and is
 * marked played when it ends.
 */
@Composable
fun rememberMainGuide(): GuideController {
    // Rebuilt on every recomposition, but `remember` below has no keys. Only the list from the
    // first composition reaches the controller, so later resource changes do not update its texts.
    val entries = listOf(
        GuideEntry(
            key = "intro",
            title = stringResource(R.string.guide_main_welcome_title),
            text = stringResource(R.string.guide_main_welcome_text),
            isIntro = true,
        ),
        GuideEntry(
            key = "rail_home",
            title = stringResource(R.string.generic_tip),
            text = stringResource(R.string.guide_main_version_list),
            placement = GuidePlacement.End,
        ),
        GuideEntry(
            key = "rail_accounts",
            title = stringResource(R.string.generic_tip),
            text = stringResource(R.string.guide_main_account),
            placement = GuidePlacement.End,
        ),
    )
    // Read outside `remember` because `stringResource` is composable and cannot be called in
    // `remember`'s calculation lambda.
    val nextLabel = stringResource(R.string.guide_tip_blank)
    val finishLabel = stringResource(R.string.guide_tip_finish)
    val guide = remember {
        GuideController(
            entries = entries,
            nextLabel = nextLabel,
            finishLabel = finishLabel,
            backBehavior = GuideBack.Finish,
            onFinish = { GuideProgress.markPlayed(GuideKeys.Main) },
        )
    }
    // Keyed on the controller, so the played check runs once per controller rather than on every
    // recomposition.
    LaunchedEffect(guide) {
        if (!GuideProgress.isPlayed(GuideKeys.Main)) guide.start()
    }
    return guide
}
