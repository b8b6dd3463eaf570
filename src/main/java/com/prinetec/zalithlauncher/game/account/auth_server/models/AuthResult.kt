package com.prinetec.zalithlauncher.game.account.auth_server.models

import kotlinx.serialization.Serializable

/**
 * Answer of an authentication server's `authenticate` call: the profiles this login may play as,
 * and the one already chosen (absent when the user has to pick among several).
 */
@Serializable
data class AuthResult(
    val availableProfiles: List<AvailableProfiles> = emptyList(),
    val selectedProfile: AvailableProfiles? = null
) {
    /** One game profile: its UUID without dashes and its player name. */
    @Serializable
    data class AvailableProfiles(
        val id: String,
        val name: String
    )
}
