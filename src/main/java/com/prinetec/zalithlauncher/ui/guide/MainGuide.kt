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
 * The main screen's guide: a welcome, then the rail's destinations (anchors `rail_home`,
 * `rail_mythos`, `rail_download`, `rail_settings`). It starts only when it was never played and is
 * marked played when it ends.
 */
@Composable
fun rememberMainGuide(): GuideController {
    val entries = listOf(
        GuideEntry(
            key = "intro",
            title = stringResource(R.string.guide_main_welcome_title),
            text = stringResource(R.string.guide_main_welcome_text),
            isIntro = true,
        ),
        GuideEntry(
            key = "rail_home",
            title = stringResource(R.string.guide_main_version_list),
            text = "Your game versions: launch one, or open its settings.",
            placement = GuidePlacement.End,
        ),
        GuideEntry(
            key = "rail_mythos",
            title = "Mythos",
            text = "Play Mythos, check for updates and manage its editions.",
            placement = GuidePlacement.End,
        ),
        GuideEntry(
            key = "rail_download",
            title = stringResource(R.string.generic_download),
            text = "Find mods, saves and shaders to install.",
            placement = GuidePlacement.End,
        ),
        GuideEntry(
            key = "rail_settings",
            title = stringResource(R.string.generic_setting),
            text = "Control layouts, gamepads and the launcher's own settings.",
            placement = GuidePlacement.End,
        ),
    )
    val nextLabel = "Next"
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
    LaunchedEffect(guide) {
        if (!GuideProgress.isPlayed(GuideKeys.Main)) guide.start()
    }
    return guide
}
