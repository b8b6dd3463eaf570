package com.prinetec.zalithlauncher.mythos

import com.google.gson.annotations.SerializedName

/** Record of an installed edition. */
data class InstalledEdition(
    val id: String = "",
    val base: String = "",
    val edition: String = "",
    @SerializedName("overlay_sha1") val overlaySha1: String = "",
    val released: String = ""
)
