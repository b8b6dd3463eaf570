package com.prinetec.zalithlauncher.game.version.multiplayer

/** One entry of the game's server list (`servers.dat`). */
class ServerData(
    var name: String,
    var originIp: String,
    var texturePackStatus: TexturePackStatus = TexturePackStatus.PROMPT,
    /** Base64 PNG of the server's icon, as the game stores it. */
    var icon: String? = null
) {
    /** Whether the server's resource pack is taken: stored as the `acceptTextures` byte 1 / 0 / absent. */
    enum class TexturePackStatus { ENABLED, DISABLED, PROMPT }
}
