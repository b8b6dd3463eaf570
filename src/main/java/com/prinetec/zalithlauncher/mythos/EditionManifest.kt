package com.prinetec.zalithlauncher.mythos

/** The hosted manifest listing the available editions. */
data class EditionManifest(
    val latest: String? = null,
    val editions: List<EditionEntry> = emptyList(),
)
