package com.prinetec.zalithlauncher.game.download.game

import com.prinetec.zalithlauncher.game.addons.modloader.cleanroom.CleanroomVersion
import com.prinetec.zalithlauncher.game.addons.modloader.fabriclike.fabric.FabricVersion
import com.prinetec.zalithlauncher.game.addons.modloader.fabriclike.legacyfabric.LegacyFabricVersion
import com.prinetec.zalithlauncher.game.addons.modloader.fabriclike.quilt.QuiltVersion
import com.prinetec.zalithlauncher.game.addons.modloader.forgelike.forge.ForgeVersion
import com.prinetec.zalithlauncher.game.addons.modloader.forgelike.neoforge.NeoForgeVersion

/** What to install: game version [gameVersion] as the version folder [customVersionName], with optional loaders. */
data class GameDownloadInfo(
    val gameVersion: String,
    val customVersionName: String,
    val forgeVersion: ForgeVersion? = null,
    val neoforgeVersion: NeoForgeVersion? = null,
    val fabricVersion: FabricVersion? = null,
    val legacyFabricVersion: LegacyFabricVersion? = null,
    val quiltVersion: QuiltVersion? = null,
    val cleanroomVersion: CleanroomVersion? = null
)
