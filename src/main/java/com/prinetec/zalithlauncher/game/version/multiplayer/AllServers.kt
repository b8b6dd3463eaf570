/*
 * Loads a game folder's servers.dat into serverList and writes the list back. Both directions use
 * uncompressed NBT with a root compound holding a servers list. The acceptTextures byte maps to
 * TexturePackStatus the same way in each direction, so loading and then saving keeps that value.
 */
package com.prinetec.zalithlauncher.game.version.multiplayer

import net.kyori.adventure.nbt.BinaryTagIO
import net.kyori.adventure.nbt.BinaryTagTypes
import net.kyori.adventure.nbt.ByteBinaryTag
import net.kyori.adventure.nbt.CompoundBinaryTag
import net.kyori.adventure.nbt.ListBinaryTag
import net.kyori.adventure.nbt.StringBinaryTag
import java.io.File

/** Reads and writes a game dir's `servers.dat` (uncompressed NBT). */
class AllServers {
    val serverList: MutableList<ServerData> = mutableListOf()

    /** Replaces the list with the servers of [file]; a missing file gives an empty list. */
    fun loadServers(file: File) {
        // Cleared first, so a missing file or a read that throws leaves no stale entries behind.
        serverList.clear()
        if (!file.isFile) return
        val root = BinaryTagIO.unlimitedReader().read(file.toPath(), BinaryTagIO.Compression.NONE)
        root.getList("servers", BinaryTagTypes.COMPOUND).forEach { entry ->
            val tag = entry as CompoundBinaryTag
            // A missing or non-byte acceptTextures, or a byte other than 1 or 0, reads as PROMPT.
            val status = when ((tag.get("acceptTextures") as? ByteBinaryTag)?.value()) {
                1.toByte() -> ServerData.TexturePackStatus.ENABLED
                0.toByte() -> ServerData.TexturePackStatus.DISABLED
                else -> ServerData.TexturePackStatus.PROMPT
            }
            serverList.add(
                ServerData(tag.getString("name"), tag.getString("ip"), status, (tag.get("icon") as? StringBinaryTag)?.value())
            )
        }
    }

    fun addServer(server: ServerData) {
        serverList.add(server)
    }

    /** Writes the list to `servers.dat` in [gameDir]. */
    fun save(gameDir: File) {
        val servers = serverList.map { server ->
            CompoundBinaryTag.builder().putString("name", server.name).putString("ip", server.originIp).apply {
                // A null icon and a PROMPT status write no tag, matching how loadServers reads
                // their absence.
                server.icon?.let { putString("icon", it) }
                when (server.texturePackStatus) {
                    ServerData.TexturePackStatus.ENABLED -> putByte("acceptTextures", 1)
                    ServerData.TexturePackStatus.DISABLED -> putByte("acceptTextures", 0)
                    ServerData.TexturePackStatus.PROMPT -> {}
                }
            }.build()
        }
        // Creates the folder so the write does not fail on a game dir that does not exist yet.
        gameDir.mkdirs()
        val root = CompoundBinaryTag.builder().put("servers", ListBinaryTag.from(servers)).build()
        BinaryTagIO.writer().write(root, File(gameDir, "servers.dat").toPath(), BinaryTagIO.Compression.NONE)
    }
}
