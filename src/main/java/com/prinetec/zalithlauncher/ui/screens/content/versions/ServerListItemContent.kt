/*
 * Renders one server list row. It passes the server at the given index to ServerItem, together
 * with the shared saving flag and six callbacks, each binding one constructor handler to that
 * server.
 */
package com.prinetec.zalithlauncher.ui.screens.content.versions

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.prinetec.zalithlauncher.game.version.multiplayer.ServerData

/**
 * Content of a single row in the server list.
 */
class ServerListItemContent(
    private val items: List<ServerData>,
    private val isSavingServer: Boolean,
    private val onLoad: (ServerData) -> Unit,
    private val onRefresh: (ServerData) -> Unit,
    private val onCopy: (ServerData) -> Unit,
    private val onPlay: (ServerData) -> Unit,
    private val onEdit: (ServerData) -> Unit,
    private val onDelete: (ServerData) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val item = items[index]
        // Each wrapper is remembered with its handler and the server as keys. Recomposition reuses
        // the same lambda until either key changes, so a row that now holds a different server
        // gets a fresh binding.
        ServerItem(
            modifier = Modifier.fillMaxWidth(),
            isSavingServer = isSavingServer,
            server = item,
            onLoad = remember(onLoad, item) { { onLoad(item) } },
            onRefresh = remember(onRefresh, item) { { onRefresh(item) } },
            onCopy = remember(onCopy, item) { { onCopy(item) } },
            onPlay = remember(onPlay, item) { { onPlay(item) } },
            onEdit = remember(onEdit, item) { { onEdit(item) } },
            onDelete = remember(onDelete, item) { { onDelete(item) } }
        )
    }
}
