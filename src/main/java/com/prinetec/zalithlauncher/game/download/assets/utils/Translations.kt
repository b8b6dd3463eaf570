package com.prinetec.zalithlauncher.game.download.assets.utils

import com.prinetec.zalithlauncher.context.globalContext
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses
import java.io.FileNotFoundException
import java.util.concurrent.ConcurrentHashMap

/** The translated (Chinese) [name] of the project with [slug]. */
class ModTranslation(val slug: String, val name: String)

class AssetTranslations(private val bySlug: Map<String, ModTranslation>) {
    fun getModBySlugId(slug: String): ModTranslation? = bySlug[slug]

    /** The translation whose name matches [query] best: equal, then starting with it, then containing it. */
    fun findByName(query: String): ModTranslation? = bySlug.values
        .filter { it.name.contains(query) }
        .minByOrNull { if (it.name == query) 0 else if (it.name.startsWith(query)) 1 else 2 }
}

private val translations = ConcurrentHashMap<PlatformClasses, AssetTranslations>()

/**
 * The name translations of this class, read once from the app's assets
 * (`translations/<folder>.txt`, one `slug=name` a line); a class without a file has none.
 */
fun PlatformClasses.getTranslations(): AssetTranslations = translations.getOrPut(this) {
    val lines = try {
        globalContext.assets.open("translations/${versionFolder.folderName}.txt").bufferedReader().readLines()
    } catch (_: FileNotFoundException) {
        emptyList()
    }
    AssetTranslations(
        lines.filter { '=' in it && !it.startsWith("#") }
            .map { ModTranslation(it.substringBefore('=').trim(), it.substringAfter('=').trim()) }
            .associateBy { it.slug }
    )
}
