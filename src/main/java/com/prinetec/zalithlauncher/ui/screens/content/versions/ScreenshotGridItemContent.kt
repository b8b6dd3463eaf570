/*
 * Renders one screenshot grid cell. It looks up the item at the given index, works out from the
 * selected list whether that item is selected, and passes it with two remembered callbacks (a
 * selection toggle and an open action) to ScreenshotItemLayout.
 */
package com.prinetec.zalithlauncher.ui.screens.content.versions

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Content of a single cell in the screenshot grid.
 */
class ScreenshotGridItemContent(
    private val items: List<ScreenshotInfo>,
    private val selected: List<ScreenshotInfo>,
    private val isSelectionMode: Boolean,
    private val removeFromSelected: (ScreenshotInfo) -> Unit,
    private val addToSelected: (ScreenshotInfo) -> Unit,
    private val context: Context
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val item = items[index]
        val isSelected: Boolean = item in selected
        // The selected list and both callbacks are keys, so the toggle never tests membership
        // against an outdated list; a present item is removed, an absent one added.
        val selectionToggle = remember(selected, item, removeFromSelected, addToSelected) {
            {
                if (item in selected) removeFromSelected(item) else addToSelected(item)
            }
        }
        val openAction = remember(context, item) {
            {
                openScreenshot(
                    context = context,
                    item = item
                )
            }
        }
        ScreenshotItemLayout(
            item = item,
            isSelected = isSelected,
            isSelectionMode = isSelectionMode,
            selectionToggle = selectionToggle,
            openAction = openAction
        )
    }
}
