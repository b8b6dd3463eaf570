package com.prinetec.zalithlauncher.game.addons.modloader

/** A mod loader kind; [autoDownloadable] loaders can be installed by the launcher. */
enum class ModLoader(val displayName: String, val autoDownloadable: Boolean) {
    FORGE("Forge", true),
    NEOFORGE("NeoForge", true),
    FABRIC("Fabric", true),
    LEGACY_FABRIC("Legacy Fabric", true),
    QUILT("Quilt", true),
    CLEANROOM("Cleanroom", true),
    OPTIFINE("OptiFine", false)
}
