/*
 * Draws one option of a single-choice list. The row carries the selection semantics and the click,
 * and the radio mark only mirrors `selected`.
 */
package com.prinetec.zalithlauncher.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

/**
 * A selectable list row: a radio mark followed by the text; tapping anywhere on the row selects it.
 */
@Composable
fun SimpleListItem(
    selected: Boolean,
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // `clip` comes before `selectable`, so the press ripple is cut to the rounded corners.
    // `padding` comes after it, so the padded area is still part of the touch target.
    // `Role.RadioButton` lets accessibility services announce the row as one radio option.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .selectable(selected = selected, role = Role.RadioButton, onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // `onClick` is null, so the radio button takes no input of its own. Taps land on the row's
        // `selectable`, which leaves one click target per choice.
        RadioButton(selected = selected, onClick = null)
        MarqueeText(
            text = text,
            modifier = Modifier.padding(start = 8.dp),
            style = MaterialTheme.typography.bodyLarge
        )
    }
}
