package com.prinetec.zalithlauncher.game.control

import java.io.File

/** One control layout, stored as a file in the control layouts folder. */
data class ControlData(val file: File)
