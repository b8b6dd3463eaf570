/*
 * Renders the home-screen card for one installed game version and picks one of three layouts from
 * the card's width and height size classes. The entry composable finds the card's state by id in
 * the shared card list. It takes the version only when the status is available, then hands both
 * down to the hero, narrow or wide layout. Each layout combines an icon, the text column and a
 * launch button that appears only when a version exists. Launch and settings actions come from two
 * composition locals whose defaults do nothing, so a caller must provide them for buttons and taps
 * to have any effect.
 */
package com.prinetec.zalithlauncher.ui.screens.content.home.version

import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.prinetec.cardgrid.model.CardInteraction
import com.prinetec.cardgrid.model.CardSizeClass
import com.prinetec.cardgrid.model.CardState
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.ui.components.LittleTextLabel
import com.prinetec.zalithlauncher.ui.screens.content.elements.VersionIconImage

/**
 * Launch action used by every launch button. Its default is an empty lambda, so without a provider
 * the buttons render but do nothing.
 */
val LocalHomeCardLauncher: ProvidableCompositionLocal<(Version) -> Unit> = staticCompositionLocalOf { {} }
/**
 * Settings action, read once by VersionCardContent and captured by its tap handler rather than
 * passed down to the layouts.
 */
val LocalHomeCardVersionSettings: ProvidableCompositionLocal<(Version) -> Unit> = staticCompositionLocalOf { {} }

/**
 * Content of a version card. It shows the [VersionCardRecord] with the given id, whose bound
 * version may be available, deleted or inaccessible.
 *
 * Layout adapts to the card's actual size:
 * - **Height** governs which information is visible: the version summary appears at `LARGE`, the
 *   detail chips at `MEDIUM`.
 * - **Width** governs the layout shape: at `SMALL` or below the card is a compact row with a
 *   circular launch button, or, when taller than `SMALL`, a vertical stack with a full-width
 *   launch button at the bottom; from `LARGE` width the launch button is a full button.
 * - At `MEDIUM` width or more together with `LARGE` height, the card uses a hero presentation.
 *
 * @param cardId Identifier of the record this instance represents.
 */
@Composable
fun CardState.VersionCardContent(cardId: String) {
    // Lifecycle-aware collection of the whole card list, so this card recomposes whenever any card
    // in the manager changes, not only its own.
    val allCards by VersionCardManager.cards.collectAsStateWithLifecycle()
    // The lookup reruns only when the list or the id changes. When no record matches, the result
    // is null, and the layouts then show no name, no status and no launch button.
    val result = remember(allCards, cardId) { allCards.firstOrNull { it.record.cardId == cardId } }
    val status = result?.status
    // Non-null only for an Available status. Deleted, Inaccessible, Loading or a missing card all
    // give null, which hides launch buttons, dims the name and blocks the settings tap.
    val version = (status as? VersionCardStatus.Available)?.version
    // Wrapped in updated state so the remembered tap lambda below reads the latest version at tap
    // time without being recreated.
    val currentVersion by rememberUpdatedState(version)
    val openSettings = LocalHomeCardVersionSettings.current

    // interaction is inherited from CardState. Reading it through updated state lets the tap check
    // see its value at the moment of release, not at the moment the lambda was built.
    val currentInteraction by rememberUpdatedState(interaction)
    // Keyed only on openSettings, so the lambda stays the same object across recompositions.
    // homeCardTap keys pointerInput on it, and a new lambda would restart the gesture detector
    // mid-gesture.
    val onTap = remember(openSettings) {
        {
            // Settings only open from a tap while the card is idle.
            if (currentInteraction == CardInteraction.Idle) {
                currentVersion?.let { openSettings(it) }
            }
        }
    }

    val showSummary = sizeClass.height >= CardSizeClass.LARGE
    val showDetails = sizeClass.height >= CardSizeClass.MEDIUM

    // True only when the height class is exactly COMPACT. It picks the smaller of the two icon
    // sizes in each width bucket.
    val compact = sizeClass.height == CardSizeClass.COMPACT
    // Example: LARGE width gives 32dp at COMPACT height and 44dp otherwise. Any width other than
    // EXTRA_LARGE, LARGE or MEDIUM falls to 24dp or 28dp.
    val iconSize = when (sizeClass.width) {
        CardSizeClass.EXTRA_LARGE, CardSizeClass.LARGE -> if (compact) 32.dp else 44.dp
        CardSizeClass.MEDIUM -> if (compact) 28.dp else 36.dp
        else -> if (compact) 24.dp else 28.dp
    }

    // The tap modifier comes before padding, so the 12dp padded margin also reacts to taps.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .homeCardTap(onTap)
            .padding(12.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Hero is tested first. Cards that fail it split purely on width: SMALL or below goes
        // narrow, everything else goes wide.
        when {
            // Hero presentation needs at least MEDIUM width and LARGE height.
            sizeClass.width >= CardSizeClass.MEDIUM &&
                sizeClass.height >= CardSizeClass.LARGE ->
                HeroContent(
                    result = result,
                    version = version,
                    iconSize = enlargedIconSize(sizeClass.width),
                    showSummary = showSummary,
                    showDetails = showDetails
                )
            // The narrow layout gets its tall icon size from the height class, not the width. For
            // example, LARGE height gives 56dp and MEDIUM height gives 48dp. tallLayout is true
            // only when the height is above SMALL.
            sizeClass.width <= CardSizeClass.SMALL ->
                NarrowContent(
                    result = result,
                    version = version,
                    iconSize = iconSize,
                    largeIconSize = enlargedIconSize(sizeClass.height),
                    showSummary = showSummary,
                    showDetails = showDetails,
                    tallLayout = sizeClass.height > CardSizeClass.SMALL
                )
            else ->
                WideContent(
                    result = result,
                    version = version,
                    iconSize = iconSize,
                    showSummary = showSummary,
                    showDetails = showDetails,
                    expandedLaunchButton = sizeClass.width >= CardSizeClass.LARGE
                )
        }
    }
}

/**
 * Only LARGE and MEDIUM map to smaller sizes. Every other class, including EXTRA_LARGE and
 * anything below MEDIUM, maps to 64dp. Hero passes the width class and narrow passes the height
 * class.
 */
private fun enlargedIconSize(sizeClass: CardSizeClass): Dp = when (sizeClass) {
    CardSizeClass.LARGE -> 56.dp
    CardSizeClass.MEDIUM -> 48.dp
    else -> 64.dp
}

/**
 * Detects a simple press-and-release without consuming events, so the card's own gesture handling
 * is left intact.
 */
private fun Modifier.homeCardTap(onTap: () -> Unit): Modifier =
    pointerInput(onTap) {
        awaitEachGesture {
            // requireUnconsumed = false lets the parent still see a down that a child already
            // consumed.
            awaitFirstDown(requireUnconsumed = false)
            // waitForUpOrCancellation returns null when a later change is consumed, for example by
            // a child Button handling its own click, or when the pointer leaves bounds. A tap on a
            // launch button therefore does not also open settings.
            if (waitForUpOrCancellation() != null) {
                onTap()
            }
        }
    }

/**
 * Hero layout. The header takes all remaining height through weight(1f), which pushes the launch
 * row to the bottom, and the row aligns the full text button to the end. The summary may wrap
 * here.
 */
@Composable
private fun HeroContent(
    result: VersionCardState?,
    version: Version?,
    iconSize: Dp,
    showSummary: Boolean,
    showDetails: Boolean
) {
    val launch = LocalHomeCardLauncher.current
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        CardHeader(
            modifier = Modifier.weight(1f),
            iconSize = iconSize,
            result = result,
            version = version,
            showSummary = showSummary,
            showDetails = showDetails,
            multilineSummary = true
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            if (version != null) {
                Button(onClick = { launch(version) }) {
                    Icon(painter = painterResource(id = R.drawable.ic_play), contentDescription = null)
                    Spacer(Modifier.width(6.dp))
                    Text(stringResource(R.string.generic_launch))
                }
            }
        }
    }
}

/**
 * Narrow layout with two shapes chosen by tallLayout: a vertical stack, or a single row for short
 * cards.
 */
@Composable
private fun NarrowContent(
    result: VersionCardState?,
    version: Version?,
    iconSize: Dp,
    largeIconSize: Dp,
    showSummary: Boolean,
    showDetails: Boolean,
    tallLayout: Boolean
) {
    val launch = LocalHomeCardLauncher.current
    if (tallLayout) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // The tall stack uses the height-derived icon size and a single-line summary, since
            // the width is SMALL or less.
            CardHeader(
                modifier = Modifier.weight(1f),
                iconSize = largeIconSize,
                result = result,
                version = version,
                showSummary = showSummary,
                showDetails = showDetails,
                multilineSummary = false
            )
            if (version != null) {
                // Fixed at 30dp high and full width, with reduced padding so icon and label fit
                // narrow cards. maxLines = 1 keeps the label from wrapping and growing the button.
                Button(
                    onClick = { launch(version) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(30.dp),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp)
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_play),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                    Spacer(Modifier.width(4.dp))
                    Text(text = stringResource(R.string.generic_launch), maxLines = 1)
                }
            }
        }
    } else {
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Short narrow cards use the width-based icon size computed in VersionCardContent.
            VersionIconImage(version = version, modifier = Modifier.size(iconSize))
            CardTexts(
                modifier = Modifier.weight(1f),
                result = result,
                version = version,
                showSummary = showSummary,
                showDetails = showDetails
            )
            if (version != null) {
                Button(
                    onClick = { launch(version) },
                    shape = CircleShape,
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp)
                ) {
                    // This button shows no text, so the icon carries the launch label as its
                    // content description. Buttons that show text leave the icon's description
                    // null.
                    Icon(
                        painter = painterResource(id = R.drawable.ic_play),
                        contentDescription = stringResource(R.string.generic_launch),
                        modifier = Modifier.size(18.dp)
                    )
                }
            }
        }
    }
}

/**
 * Wide layout: one centered row of icon, weighted texts and a launch button. The button is a full
 * text button when expandedLaunchButton is true, otherwise a circular icon-only one.
 */
@Composable
private fun WideContent(
    result: VersionCardState?,
    version: Version?,
    iconSize: Dp,
    showSummary: Boolean,
    showDetails: Boolean,
    expandedLaunchButton: Boolean
) {
    val launch = LocalHomeCardLauncher.current
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        VersionIconImage(version = version, modifier = Modifier.size(iconSize))
        CardTexts(
            modifier = Modifier.weight(1f),
            result = result,
            version = version,
            showSummary = showSummary,
            showDetails = showDetails
        )
        if (version != null) {
            if (expandedLaunchButton) {
                Button(onClick = { launch(version) }) {
                    Icon(painter = painterResource(id = R.drawable.ic_play), contentDescription = null)
                    Spacer(Modifier.width(6.dp))
                    Text(stringResource(R.string.generic_launch))
                }
            } else {
                Button(
                    onClick = { launch(version) },
                    shape = CircleShape,
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp)
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_play),
                        contentDescription = stringResource(R.string.generic_launch),
                        modifier = Modifier.size(18.dp)
                    )
                }
            }
        }
    }
}

/**
 * Icon and texts aligned to the top, shared by the hero layout and the tall narrow layout. The
 * caller's modifier typically carries the weight that fills spare height.
 */
@Composable
private fun CardHeader(
    modifier: Modifier = Modifier,
    iconSize: Dp,
    result: VersionCardState?,
    version: Version?,
    showSummary: Boolean,
    showDetails: Boolean,
    multilineSummary: Boolean
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        VersionIconImage(version = version, modifier = Modifier.size(iconSize))
        CardTexts(
            modifier = Modifier.weight(1f),
            result = result,
            version = version,
            showSummary = showSummary,
            showDetails = showDetails,
            multiline = multilineSummary
        )
    }
}

/**
 * Stacks the record's name, an optional summary, and then either detail chips or a status label,
 * depending on the card status. multiline only affects the summary.
 */
@Composable
private fun CardTexts(
    modifier: Modifier = Modifier,
    result: VersionCardState?,
    version: Version?,
    showSummary: Boolean,
    showDetails: Boolean,
    multiline: Boolean = false
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The name comes from the record, not the version, so deleted or inaccessible cards still
        // show it, dimmed.
        result?.record?.versionName?.let { name ->
            Text(
                text = name,
                style = MaterialTheme.typography.labelLarge,
                // Single line, scrolling horizontally; dimmed when the version is unavailable.
                modifier = Modifier
                    .basicMarquee(iterations = Int.MAX_VALUE)
                    .then(if (version == null) Modifier.alpha(0.55f) else Modifier),
                maxLines = 1
            )
        }

        // The summary needs an available version, a height that allows it, and
        // version.isSummaryValid() returning true.
        if (version != null && showSummary && version.isSummaryValid()) {
            // The marquee is applied only in single-line mode. A multiline summary wraps and
            // ellipsizes instead of scrolling.
            val summaryModifier = if (multiline) Modifier else Modifier.basicMarquee(iterations = Int.MAX_VALUE)
            Text(
                text = version.versionSummary,
                style = MaterialTheme.typography.labelMedium,
                modifier = summaryModifier,
                // Up to three lines when multiline, otherwise a single scrolling line.
                maxLines = if (multiline) 3 else 1,
                overflow = TextOverflow.Ellipsis
            )
        }

        // Render from the card status.
        when (val status = result?.status) {
            is VersionCardStatus.Available -> {
                // Details appear only for an Available card whose height allows them. Other
                // statuses skip this whole block.
                if (showDetails) {
                    val versionInfo = status.version.versionInfo
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                        modifier = Modifier.alpha(0.7f),
                    ) {
                        // When versionInfo is null, this text is empty and no loader texts follow.
                        Text(
                            text = versionInfo?.minecraftVersion ?: "",
                            style = MaterialTheme.typography.labelSmall,
                        )
                        // Loader name and loader version appear together, and only when loaderInfo
                        // exists.
                        versionInfo?.loaderInfo?.let { loaderInfo ->
                            Text(
                                text = loaderInfo.loader.displayName,
                                style = MaterialTheme.typography.labelSmall,
                            )
                            Text(
                                text = loaderInfo.version,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                }
            }
            is VersionCardStatus.Deleted -> StatusPlaceholder(stringResource(R.string.home_version_card_deleted))
            is VersionCardStatus.Inaccessible -> StatusPlaceholder(stringResource(R.string.home_version_card_inaccessible))
            // Loading and missing states add nothing beneath the name.
            VersionCardStatus.Loading, null -> Unit
        }
    }
}

/**
 * Error-container colored label used for the deleted and inaccessible statuses.
 */
@Composable
private fun StatusPlaceholder(text: String) {
    LittleTextLabel(
        backgroundColor = MaterialTheme.colorScheme.errorContainer,
        contentColor = MaterialTheme.colorScheme.onErrorContainer,
        text = text,
        textStyle = MaterialTheme.typography.labelSmall
    )
}
