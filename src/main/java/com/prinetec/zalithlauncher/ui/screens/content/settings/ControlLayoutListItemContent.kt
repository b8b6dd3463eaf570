/*
 * Renders one row of a lazy list of control layouts. The row is marked selected when its file name
 * equals the saved controlLayout setting. Opening the row saves that file name as the setting, and
 * copy and delete pass the row's ControlData to the callbacks given to the class.
 */
package com.prinetec.zalithlauncher.ui.screens.content.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.game.control.ControlData
import com.prinetec.zalithlauncher.setting.AllSettings
import java.util.Locale

class ControlLayoutListItemContent(
    private val items: List<ControlData>,
    private val locale: Locale,
    private val onCopy: (ControlData) -> Unit,
    private val onDelete: (ControlData) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // items[index] throws if index is outside the list, so the caller must pass only indices
        // below items.size.
        val item = items[index]
        val modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp)
        // The layout whose file name matches the saved setting is the active one
        val isSelected = item.file.name == AllSettings.controlLayout.state
        val onOpen = remember(item) { { AllSettings.controlLayout.save(item.file.name) } }
        // Inside the initializer, onCopy still means the class property, because a local is not in
        // scope in its own initializer; keying on it builds a new lambda when the callback
        // changes.
        val onCopy = remember(onCopy, item) { { onCopy(item) } }
        val onDelete = remember(onDelete, item) { { onDelete(item) } }
        ControlLayoutItem(
            modifier = modifier,
            item = item,
            locale = locale,
            isSelected = isSelected,
            onOpen = onOpen,
            onCopy = onCopy,
            onDelete = onDelete
        )
    }
}
