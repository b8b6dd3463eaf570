/*
 * Models one release entry decoded from JSON, keeping its name and raw creation-time string.
 */
package com.prinetec.zalithlauncher.game.addons.modloader.cleanroom

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key created_at fills createdAt, and both fields lack defaults, so both are required.
 */
@Serializable
data class ReleaseResult(val name: String, @SerialName("created_at") val createdAt: String)
