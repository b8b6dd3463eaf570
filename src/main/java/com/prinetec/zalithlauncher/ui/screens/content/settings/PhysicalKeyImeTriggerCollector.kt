/*
 * Handles key-down events by first setting the operation state back to None, then storing the
 * pressed key's code as the physical key that triggers the IME.
 */
package com.prinetec.zalithlauncher.ui.screens.content.settings

import com.prinetec.zalithlauncher.setting.AllSettings
import com.prinetec.zalithlauncher.viewmodel.EventViewModel
import kotlinx.coroutines.flow.FlowCollector

class PhysicalKeyImeTriggerCollector(
    private val changeOperation: (PhysicalKeyOperation) -> Unit
) : FlowCollector<EventViewModel.Event.Key.OnKeyDown> {
    override suspend fun emit(value: EventViewModel.Event.Key.OnKeyDown) {
        changeOperation(PhysicalKeyOperation.None)
        AllSettings.physicalKeyImeCode.save(value.key.keyCode)
    }
}
