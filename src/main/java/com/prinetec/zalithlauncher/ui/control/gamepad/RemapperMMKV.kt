package com.prinetec.zalithlauncher.ui.control.gamepad

import com.tencent.mmkv.MMKV

/** The store of the gamepad's button and axis remappings. */
fun remapperMMKV(): MMKV = MMKV.mmkvWithID("gamepad_remapper")
