package com.prinetec.zalithlauncher.ui.screens.content.settings

/** State of the capture of the physical key that opens the input method. */
sealed interface PhysicalKeyOperation {
    /** Not capturing. */
    data object None : PhysicalKeyOperation

    /** Waiting for the next key pressed, which becomes the trigger. */
    data object Bind : PhysicalKeyOperation
}
