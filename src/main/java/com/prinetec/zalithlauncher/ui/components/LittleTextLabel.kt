/*
 * Draws a short piece of text on a small rounded Surface, with colours and text style taken from
 * the Material theme unless the caller passes its own.
 */
package com.prinetec.zalithlauncher.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

/** A small single-line chip of text on a coloured background. */
@Composable
fun LittleTextLabel(
    text: String,
    modifier: Modifier = Modifier,
    backgroundColor: Color = MaterialTheme.colorScheme.secondaryContainer,
    contentColor: Color = MaterialTheme.colorScheme.onSecondaryContainer,
    textStyle: TextStyle = MaterialTheme.typography.labelSmall
) {
    // Text gets no colour of its own, so it takes contentColor from this Surface.
    Surface(
        modifier = modifier,
        shape = MaterialTheme.shapes.small,
        color = backgroundColor,
        contentColor = contentColor
    ) {
        // maxLines = 1 cuts off longer text instead of wrapping it, so the label keeps a single
        // line's height.
        Text(
            text = text,
            style = textStyle,
            maxLines = 1,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
        )
    }
}
