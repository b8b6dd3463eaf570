package com.prinetec.zalithlauncher.game.addons.modloader.forgelike.neoforge.models

import kotlinx.serialization.Serializable

/** The NeoForged Maven's answer for one artifact: its published versions, oldest first. */
@Serializable
data class NeoForgedMaven(val versions: List<String>)
