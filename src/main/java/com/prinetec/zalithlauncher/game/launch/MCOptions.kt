package com.prinetec.zalithlauncher.game.launch

import com.google.gson.JsonParser
import com.prinetec.zalithlauncher.utils.GSON
import java.io.File

/**
 * The game's `options.txt` (`key:value` lines) of the game dir given to [bind]; every
 * [set] writes the file at once.
 */
object MCOptions {
    private val options = LinkedHashMap<String, String>()
    private var file: File? = null

    /** Binds to `options.txt` in [gameDir] and reads it (missing file: no options). */
    @Synchronized
    fun bind(gameDir: File) {
        val f = File(gameDir, "options.txt")
        file = f
        options.clear()
        if (f.isFile) {
            f.readLines().forEach { line ->
                val i = line.indexOf(':')
                if (i > 0) options[line.substring(0, i)] = line.substring(i + 1)
            }
        }
    }

    @Synchronized
    fun get(key: String): String? = options[key]

    @Synchronized
    fun set(key: String, value: String) {
        options[key] = value
        save()
    }

    /** Writes a list option as the game does: `["a","b"]`. */
    fun set(key: String, value: List<String>) = set(key, GSON.toJson(value).replace(Regex("\\s*\\n\\s*"), ""))

    /** The items of a list option (`["a","b"]`); empty when missing or not a list. */
    fun getAsList(key: String): List<String> {
        val raw = get(key)?.trim() ?: return emptyList()
        return runCatching { JsonParser.parseString(raw).asJsonArray.map { it.asString } }.getOrDefault(emptyList())
    }

    private fun save() {
        val f = checkNotNull(file) { "MCOptions is not bound to a game dir" }
        f.parentFile?.mkdirs()
        f.writeText(options.entries.joinToString("") { "${it.key}:${it.value}\n" })
    }
}
