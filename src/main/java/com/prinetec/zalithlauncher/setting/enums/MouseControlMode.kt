package com.prinetec.zalithlauncher.setting.enums

/** How touches drive the game's mouse. */
enum class MouseControlMode {
    /** The screen is a touchpad: sliding moves the pointer. */
    SLIDE,
    /** The pointer jumps to where the finger is. */
    CLICK
}
