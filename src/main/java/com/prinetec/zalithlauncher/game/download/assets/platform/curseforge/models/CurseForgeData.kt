package com.prinetec.zalithlauncher.game.download.assets.platform.curseforge.models

import com.prinetec.zalithlauncher.game.download.assets.platform.Platform
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformProject
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformVersion
import com.prinetec.zalithlauncher.game.download.assets.platform.ReleaseType
import kotlinx.serialization.Serializable

/**
 * One CurseForge project ("mod" in CurseForge's API, whatever its class). Property names are the
 * JSON keys.
 */
@Serializable
class CurseForgeData(
    val id: Int,
    val name: String,
    override val slug: String,
    override val summary: String = "",
    /** 4 is approved; the other values are new, under review, rejected, abandoned, deleted… */
    val status: Int,
    val classId: Int? = null,
    val authors: List<Author> = emptyList()
) : PlatformProject {
    @Serializable
    class Author(val name: String)

    override fun platform() = Platform.CURSEFORGE
    override val projectId: String get() = id.toString()
    override val title: String get() = name
    override val author: String? get() = authors.firstOrNull()?.name
    override fun projectClasses() = PlatformClasses.fromCurseForge(classId)
}

fun CurseForgeData.isApproved(): Boolean = status == 4

/** One file of a CurseForge project. */
@Serializable
class CurseForgeFile(
    val id: Int,
    val modId: Int,
    val displayName: String,
    val fileName: String,
    /** 1 release, 2 beta, 3 alpha. */
    val releaseType: Int = 1,
    /** Null when the author does not allow third-party downloads; the CDN path is used then. */
    val downloadUrl: String? = null,
    /** Game versions mixed with loader and side names ("1.20.1", "Forge", "Client"). */
    val gameVersions: List<String> = emptyList(),
    val dependencies: List<Dependency> = emptyList(),
    val hashes: List<Hash> = emptyList()
) {
    @Serializable
    class Dependency(val modId: Int, val relationType: Int)

    /** algo 1 is SHA-1, 2 MD5. */
    @Serializable
    class Hash(val value: String, val algo: Int)

    fun toPlatformVersion() = PlatformVersion(
        platform = Platform.CURSEFORGE,
        projectId = modId.toString(),
        versionId = id.toString(),
        title = displayName,
        fileName = fileName,
        url = downloadUrl ?: "https://edge.forgecdn.net/files/${id / 1000}/${id % 1000}/$fileName",
        sha1 = hashes.firstOrNull { it.algo == 1 }?.value,
        gameVersions = gameVersions.filter { it.firstOrNull()?.isDigit() == true },
        loaders = gameVersions.map { it.lowercase() }.filter { it in LOADERS },
        releaseType = when (releaseType) { 2 -> ReleaseType.BETA; 3 -> ReleaseType.ALPHA; else -> ReleaseType.RELEASE },
        // relationType 3 is "required dependency"
        dependencies = dependencies.filter { it.relationType == 3 }.map { it.modId.toString() }
    )

    private companion object {
        val LOADERS = setOf("forge", "neoforge", "fabric", "quilt")
    }
}
