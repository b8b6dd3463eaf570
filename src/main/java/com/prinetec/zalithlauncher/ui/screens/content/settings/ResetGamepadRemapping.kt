/*
 * Clears every entry in the gamepad remapping store returned by remapperMMKV, then sends a toast
 * through the event view model to say the reset has finished.
 */
package com.prinetec.zalithlauncher.ui.screens.content.settings

import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.androidText
import com.prinetec.zalithlauncher.ui.control.gamepad.remapperMMKV
import com.prinetec.zalithlauncher.viewmodel.EventViewModel
import com.prinetec.zalithlauncher.viewmodel.sendToast

suspend fun resetGamepadRemapping(
    eventViewModel: EventViewModel
) {
    val mmkv = remapperMMKV()
    mmkv.clearAll()
    eventViewModel.sendToast(
        androidText(R.string.settings_gamepad_remapping_reset_finished)
    )
}
