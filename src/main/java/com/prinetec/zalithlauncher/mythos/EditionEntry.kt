/*
 * Holds one edition manifest record mapped by Gson, reading the JSON key base_sha1 into baseSha1,
 * with every field defaulting to empty or zero.
 */
package com.prinetec.zalithlauncher.mythos

import com.google.gson.annotations.SerializedName

/** One entry of the edition manifest. */
data class EditionEntry(
    val id: String = "",
    val name: String = "",
    val base: String = "",
    @SerializedName("base_sha1") val baseSha1: String = "",
    val edition: String = "",
    val main: String = "",
    val released: String = "",
    val sha1: String = "",
    val size: Long = 0,
    val url: String = "",
    val changelog: String = "",
) {
    /**
     * Falls back to id when name is empty or only whitespace, so name " " with id "alpha" shows
     * "alpha".
     */
    val displayName: String get() = name.ifBlank { id }
}
