package com.prinetec.zalithlauncher.game.download.assets.platform

/**
 * The platforms that host downloadable assets.
 */
enum class Platform {
    CURSEFORGE,
    MODRINTH
}

/**
 * The folder inside a game version that an asset class is installed into.
 */
enum class VersionFolders(val folderName: String) {
    MOD("mods"),
    SAVES("saves"),
    SHADERPACKS("shaderpacks")
}

/**
 * The classes of assets that can be searched and downloaded.
 * [curseforgeClassId] is CurseForge's class id, [modrinthType] Modrinth's project type (null where
 * Modrinth has none).
 */
enum class PlatformClasses(
    val versionFolder: VersionFolders,
    val curseforgeClassId: Int,
    val modrinthType: String?
) {
    MOD(VersionFolders.MOD, 6, "mod"),
    SAVES(VersionFolders.SAVES, 17, null),
    SHADERS(VersionFolders.SHADERPACKS, 6552, "shader");

    /** The platforms that host this class. */
    val platforms: List<Platform>
        get() = Platform.entries.filter { it != Platform.MODRINTH || modrinthType != null }

    companion object {
        fun fromCurseForge(classId: Int?): PlatformClasses? = entries.firstOrNull { it.curseforgeClassId == classId }
        fun fromModrinth(type: String?): PlatformClasses? = entries.firstOrNull { it.modrinthType == type }
    }
}
