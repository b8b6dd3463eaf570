package com.prinetec.zalithlauncher.ui.screens.content.versions

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prinetec.zalithlauncher.game.version.multiplayer.AllServers
import com.prinetec.zalithlauncher.game.version.multiplayer.ServerData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.net.InetSocketAddress
import java.net.Socket

/** Whether a server's address answers. */
sealed interface ServerPing {
    data object Checking : ServerPing
    data class Reachable(val millis: Long) : ServerPing
    data object Unreachable : ServerPing
}

/**
 * Reachability of server addresses. The game's server is not rebuilt, so a check only opens a TCP
 * connection to the address ("host" or "host:port", the game's port 25565 by default).
 */
internal object ServerPings {
    val results = mutableStateMapOf<String, ServerPing>()

    suspend fun check(address: String) {
        results[address] = ServerPing.Checking
        results[address] = withContext(Dispatchers.IO) {
            val port = address.substringAfterLast(':', "").toIntOrNull()
            val host = if (port == null) address else address.substringBeforeLast(':')
            val start = System.nanoTime()
            runCatching {
                Socket().use { it.connect(InetSocketAddress(host, port ?: 25565), 3000) }
                ServerPing.Reachable((System.nanoTime() - start) / 1_000_000)
            }.getOrDefault(ServerPing.Unreachable)
        }
    }
}

/** The server list of one game folder's `servers.dat`; changes are saved in the background. */
class ServerListViewModel(private val gameDir: File) : ViewModel() {
    private val allServers = AllServers()

    var servers by mutableStateOf<List<ServerData>>(emptyList())
        private set

    /** True while a change is being written; no other change may start meanwhile. */
    var isSaving by mutableStateOf(false)
        private set

    init {
        refresh()
    }

    fun refresh() {
        allServers.loadServers(File(gameDir, "servers.dat"))
        servers = allServers.serverList.toList()
    }

    fun add(name: String, address: String) = change { allServers.addServer(ServerData(name, address)) }

    fun edit(server: ServerData, name: String, address: String) = change {
        val list = allServers.serverList
        list[list.indexOf(server)] = ServerData(name, address, server.texturePackStatus, server.icon)
    }

    fun delete(server: ServerData) = change { allServers.serverList.remove(server) }

    private fun change(block: () -> Unit) {
        block()
        servers = allServers.serverList.toList()
        isSaving = true
        viewModelScope.launch {
            withContext(Dispatchers.IO) { allServers.save(gameDir) }
            isSaving = false
        }
    }
}
