package com.prinetec.guide

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

/** Colours of the overlay: the [scrim] that dims the screen and the [tip] drawn over it. */
@Immutable
public class GuideColors(
    public val scrim: Color,
    public val tip: Color,
)

public val LocalGuideColors: ProvidableCompositionLocal<GuideColors> = staticCompositionLocalOf {
    GuideColors(scrim = Color.Black.copy(alpha = 0.6f), tip = Color.White)
}

/** Springs of the overlay's fade and of the card and tip moving between steps; none when not [enabled]. */
@Immutable
public class GuideAnimations(
    public val enabled: Boolean = true,
    public val fadeSpring: SpringSpec<Float> = spring(stiffness = Spring.StiffnessMediumLow),
    public val moveSpring: SpringSpec<IntOffset> = spring(
        stiffness = Spring.StiffnessMediumLow,
        visibilityThreshold = IntOffset(1, 1),
    ),
) {
    public companion object {
        public val Default: GuideAnimations = GuideAnimations()
    }
}

/** The "next" button of the shown step. */
@Immutable
public class NextTip(
    public val enabled: Boolean,
    public val label: String,
    public val onClick: () -> Unit,
)

/** The default look of [NextTip]: an outlined pill over the scrim. */
@Composable
public fun NextTipPill(
    enabled: Boolean,
    label: String,
    contentColor: Color,
    onClick: () -> Unit,
) {
    Surface(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier.alpha(if (enabled) 1f else 0.38f),
        shape = CircleShape,
        color = contentColor.copy(alpha = 0.12f),
        contentColor = contentColor,
        border = BorderStroke(1.dp, contentColor.copy(alpha = 0.6f)),
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
