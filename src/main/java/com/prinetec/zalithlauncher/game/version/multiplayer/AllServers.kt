package com.prinetec.zalithlauncher.game.version.multiplayer

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File

/** Reads and writes a game dir's `servers.dat`. */
class AllServers {
    val serverList: MutableList<ServerData> = mutableListOf()

    /** Replaces the list with the servers of [file]; a missing file gives an empty list. */
    fun loadServers(file: File) {
        serverList.clear()
        if (!file.isFile) return
        val root = DataInputStream(file.inputStream().buffered()).use { Nbt.readRoot(it) }
        (root["servers"] as? List<*>)?.forEach { entry ->
            val tag = entry as? Map<*, *> ?: return@forEach
            val status = when (tag["acceptTextures"] as? Byte) {
                1.toByte() -> ServerData.TexturePackStatus.ENABLED
                0.toByte() -> ServerData.TexturePackStatus.DISABLED
                else -> ServerData.TexturePackStatus.PROMPT
            }
            serverList.add(
                ServerData(tag["name"] as? String ?: "", tag["ip"] as? String ?: "", status, tag["icon"] as? String)
            )
        }
    }

    fun addServer(server: ServerData) {
        serverList.add(server)
    }

    /** Writes the list to `servers.dat` in [gameDir]. */
    fun save(gameDir: File) {
        val servers = serverList.map { server ->
            linkedMapOf<String, Any>("name" to server.name, "ip" to server.originIp).apply {
                server.icon?.let { put("icon", it) }
                when (server.texturePackStatus) {
                    ServerData.TexturePackStatus.ENABLED -> put("acceptTextures", 1.toByte())
                    ServerData.TexturePackStatus.DISABLED -> put("acceptTextures", 0.toByte())
                    ServerData.TexturePackStatus.PROMPT -> {}
                }
            }
        }
        gameDir.mkdirs()
        DataOutputStream(File(gameDir, "servers.dat").outputStream().buffered()).use {
            Nbt.writeRoot(it, linkedMapOf("servers" to servers))
        }
    }
}
