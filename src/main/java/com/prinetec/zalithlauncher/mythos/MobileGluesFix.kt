package com.prinetec.zalithlauncher.mythos

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.prinetec.zalithlauncher.context.globalContext
import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.utils.GSON
import com.prinetec.zalithlauncher.utils.logging.Logger
import java.io.File
import java.io.FileOutputStream
import java.util.HashSet
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

/**
 * Patches the renderpearl shader names for MobileGlues by replacing the
 * GlProgram and GlPipelineRecompiler classes of a version's jar with the ones
 * bundled in assets/mythos/mg-fix-26.3.zip.
 *
 * Only a jar whose two class entries still carry the vanilla CRC32s is touched,
 * so a jar that has already been patched is left alone.
 */
object MobileGluesFix {
    private const val TAG = "MobileGluesFix"
    private const val ASSET = "mythos/mg-fix-26.3.zip"
    private const val PROGRAM = "com/mojang/renderpearl/backend/opengl/GlProgram.class"
    private const val RECOMPILER = "com/mojang/renderpearl/backend/opengl/GlPipelineRecompiler.class"

    private const val VANILLA_PROGRAM_CRC = 1147384192L
    private const val VANILLA_RECOMPILER_CRC = 2760012206L

    fun apply(version: Version) {
        val name = version.versionName
        val dir = version.getVersionPath()
        val jar = File(dir, "$name.jar")
        if (!jar.isFile) return

        // Both class entries must be present with their vanilla CRC32. The CRCs come from the
        // entry headers, so no class is decompressed for this check.
        val isTargetVersion = ZipFile(jar).use { zip ->
            val recompiler = zip.getEntry(RECOMPILER) ?: return@use false
            if (recompiler.crc != VANILLA_RECOMPILER_CRC) return@use false
            val program = zip.getEntry(PROGRAM) ?: return@use false
            program.crc == VANILLA_PROGRAM_CRC
        }
        if (!isTargetVersion) {
            return
        }

        // ZipFile needs a file on disk, so the bundled asset is copied out first.
        val zip = File(dir, "mg-fix.zip")
        globalContext.assets.open(ASSET).use { input ->
            FileOutputStream(zip).use { input.copyTo(it) }
        }

        val tmp = File(jar.path + ".mgfix")
        ZipFile(zip).use { z ->
            val replacement: Map<String, ZipEntry> = z.entries().toList()
                .filter { !it.isDirectory }
                .associateBy { it.name }
            // Stream the jar entry by entry into a temporary jar, then swap it in
            ZipOutputStream(tmp.outputStream().buffered()).use { out ->
                val seen = HashSet<String>()
                ZipFile(jar).use { src ->
                    for (e in src.entries()) {
                        // entries from the patch archive replace same-named ones from the jar
                        if (e.name in replacement) continue
                        // signature files no longer match a modified jar
                        if (e.name.startsWith("META-INF/")) {
                            if (e.name.endsWith(".SF")) continue
                            if (e.name.endsWith(".RSA")) continue
                            if (e.name.endsWith(".EC")) continue
                        }
                        // keep only the first entry of each name
                        if (!seen.add(e.name)) continue
                        // A new entry instead of e lets ZipOutputStream compute size, CRC and
                        // compression itself rather than reuse the source's values.
                        val fresh = ZipEntry(e.name).apply { time = e.time }
                        out.putNextEntry(fresh)
                        if (!e.isDirectory) src.getInputStream(e).use { it.copyTo(out) }
                        out.closeEntry()
                    }
                }
                // The jar loop skipped these names, so each replacement is written exactly once,
                // after the jar's own entries.
                for ((entryName, repl) in replacement) {
                    val fresh = ZipEntry(entryName).apply { time = repl.time }
                    out.putNextEntry(fresh)
                    z.getInputStream(repl).use { it.copyTo(out) }
                    out.closeEntry()
                }
            }
        }
        zip.delete()
        // renameTo can fail when the target exists, so the old jar is deleted and the rename
        // retried.
        if (!tmp.renameTo(jar)) { jar.delete(); tmp.renameTo(jar) }

        // drop the client download entry from the version json
        val json = File(dir, "$name.json")
        if (json.isFile) {
            // A malformed json is left untouched, and the patched jar stays in place.
            runCatching {
                val obj = JsonParser.parseString(json.readText()).asJsonObject
                // remove returns null when there was no client entry, so the file is rewritten
                // only when something changed.
                if ((obj.get("downloads") as? JsonObject)?.remove("client") != null) {
                    json.writeText(GSON.toJson(obj))
                }
            }
        }
        Logger.info(TAG, "$name: patched renderpearl shader names for MobileGlues")
    }
}
