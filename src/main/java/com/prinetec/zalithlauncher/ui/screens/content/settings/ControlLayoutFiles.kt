package com.prinetec.zalithlauncher.ui.screens.content.settings

import com.prinetec.zalithlauncher.game.control.ControlData
import com.prinetec.zalithlauncher.path.PathManager
import java.io.File
import java.util.Locale
import java.util.UUID
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

private val layoutJson = Json { ignoreUnknownKeys = true; encodeDefaults = true }

/**
 * What a layout file says about itself. [name] is translatable: language tags to texts, with the
 * text for any other language under "default".
 */
@Serializable
internal data class ControlLayoutInfo(
    val name: Map<String, String> = emptyMap(),
    val author: String = "",
    val versionName: String = ""
) {
    fun nameFor(locale: Locale): String? =
        name[locale.toLanguageTag()] ?: name[locale.language] ?: name["default"]
}

@Serializable
private data class ControlLayoutFile(val info: ControlLayoutInfo = ControlLayoutInfo())

/** The info of a layout file; null when it can't be read as a layout. */
internal fun readControlLayoutInfo(file: File): ControlLayoutInfo? =
    runCatching { layoutJson.decodeFromString<ControlLayoutFile>(file.readText()).info }.getOrNull()

/** The layout files (`*.json`) of the controls folder, by file name. */
internal fun loadControlLayouts(dir: File = PathManager.DIR_CONTROL_LAYOUTS): List<ControlData> =
    dir.listFiles { file -> file.isFile && file.extension == "json" }.orEmpty()
        .sortedBy { it.name }
        .map { ControlData(it) }

private fun newLayoutFile(dir: File) = File(dir, "${UUID.randomUUID()}.json")

/** Copies the layout to a new file beside it. */
internal fun copyControlLayout(item: ControlData): ControlData =
    ControlData(item.file.copyTo(newLayoutFile(item.file.parentFile!!)))

/** Writes a new empty layout with the given info. */
internal fun createControlLayout(
    name: String,
    author: String,
    versionName: String,
    dir: File = PathManager.DIR_CONTROL_LAYOUTS
): ControlData {
    val file = newLayoutFile(dir)
    val info = ControlLayoutInfo(name = mapOf("default" to name), author = author, versionName = versionName)
    file.writeText(layoutJson.encodeToString(ControlLayoutFile.serializer(), ControlLayoutFile(info)))
    return ControlData(file)
}
