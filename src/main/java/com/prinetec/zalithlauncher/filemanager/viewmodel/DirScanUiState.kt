package com.prinetec.zalithlauncher.filemanager.viewmodel

import com.prinetec.zalithlauncher.filemanager.logic.DirStats

/** A folder scan: [stats] once it has finished, [running] while it goes on. */
data class DirScanUiState(val stats: DirStats?, val running: Boolean)
