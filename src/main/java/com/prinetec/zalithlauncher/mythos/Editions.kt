package com.prinetec.zalithlauncher.mythos

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.prinetec.zalithlauncher.game.path.versionsHome
import com.prinetec.zalithlauncher.path.PathManager
import com.prinetec.zalithlauncher.utils.GSON
import com.prinetec.zalithlauncher.utils.logging.Logger
import com.prinetec.zalithlauncher.utils.network.downloadFile
import com.prinetec.zalithlauncher.utils.network.fetchStringFromUrl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.BufferedOutputStream
import java.io.File
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

/**
 * Installs and updates editions: an official base client jar with a downloaded
 * overlay applied on top of it.
 *
 * Layout under the version's own directory:
 *
 *   edition-base.jar   official client, kept as the base for every rebuild
 *   <id>.jar           what the launcher reads; the patched jar
 *   <id>.json          the version manifest, with the client download dropped and mainClass set
 *   overlay.zip        the payload as downloaded, for verification and for the next rebuild
 *   edition-installed.json  records which payload is in place
 */
object Editions {

    private const val TAG = "MythosEditions"
    const val API_URL = "https://editions.example/api/edition/manifest"

    private const val BASE_JAR = "edition-base.jar"
    private const val STAMP = "edition-installed.json"

    private val cacheFile: File get() = File(PathManager.DIR_CACHE, "mythos-editions.json")

    /**
     * The live manifest, falling back to the last cached copy when offline.
     * The Boolean tells whether the manifest came from the API.
     */
    suspend fun fetch(): Pair<EditionManifest, Boolean> = withContext(Dispatchers.IO) {
        // With no cached copy, the original network error is rethrown to the caller.
        val (json, online) = runCatching { fetchStringFromUrl(API_URL) to true }
            .getOrElse {
                Logger.warning(TAG, "Edition API unavailable", it)
                val cached = cacheFile.takeIf { f -> f.exists() }
                    ?: throw it
                cached.readText() to false
            }

        val manifest = GSON.fromJson(json, EditionManifest::class.java)
        // Only a live response refreshes the cache; a failure to write it is ignored.
        if (online) {
            runCatching {
                cacheFile.parentFile?.mkdirs()
                cacheFile.writeText(json)
            }
        }
        manifest!!.copy(editions = manifest.editions.sortedByDescending { it.released }) to online
    }

    fun versionDir(id: String): File = File(versionsHome, id)

    fun installed(id: String): InstalledEdition? = runCatching {
        val dir = versionDir(id)
        val stamp = File(dir, STAMP)
        // Both the stamp and the launch jar must exist; an unreadable stamp also yields null.
        if (!stamp.exists() || !File(dir, "$id.jar").exists()) return null
        GSON.fromJson(stamp.readText(), InstalledEdition::class.java)
    }.getOrNull()

    /** True when this version directory holds one of our editions. */
    fun isEditionVersion(versionName: String): Boolean =
        File(versionDir(versionName), STAMP).exists()

    /** Whether the manifest has moved past what is on disk. */
    fun needsUpdate(e: EditionEntry): Boolean {
        // An edition that is not installed never reports an update.
        val i = installed(e.id) ?: return false
        return !i.overlaySha1.equals(e.sha1, ignoreCase = true)
    }

    /** Whether the official base client.jar still has to come down. */
    fun needsBase(e: EditionEntry): Boolean {
        val dir = versionDir(e.id)
        // True whenever the saved base is missing, also after a hash mismatch deleted it while the
        // version json stayed: the launch jar is then patched and can't serve as the base.
        return !File(dir, BASE_JAR).exists()
    }

    suspend fun applyOverlay(
        e: EditionEntry,
        onStatus: (String) -> Unit
    ) = withContext(Dispatchers.IO) {
        val dir = versionDir(e.id)
        val launchJar = File(dir, "${e.id}.jar")
        val baseJar = File(dir, BASE_JAR)
        val versionJson = File(dir, "${e.id}.json")

        check(versionJson.exists()) {
            "${e.id}: version json missing, base install failed"
        }

        // On first install the launch jar is still the official client, so it is kept as the base;
        // later rebuilds always start from this base, never from an already patched jar.
        if (!baseJar.exists()) {
            if (!launchJar.exists()) error("${e.id}: client jar missing")
            launchJar.copyTo(baseJar, overwrite = true)
        }

        // Check the base jar against the hash the edition expects.
        onStatus("Verifying official ${e.base} client.jar")
        val baseSha = sha1(baseJar)
        if (e.baseSha1.isNotBlank() && !baseSha.equals(e.baseSha1, ignoreCase = true)) {
            // Deleting the mismatched base makes the next attempt fetch it again rather than reuse
            // it.
            baseJar.delete()
            error("official ${e.base} client.jar sha1 $baseSha does not match edition base ${e.baseSha1}")
        }

        onStatus("Downloading ${e.displayName}")
        val overlay = File(dir, "overlay.zip")
        // sha1() never returns a blank string, so a blank edition sha1 never matches and the
        // overlay is downloaded on every run.
        if (!overlay.exists() || !sha1(overlay).equals(e.sha1, ignoreCase = true)) {
            overlay.delete()
            downloadFile(e.url, overlay, e.sha1.ifBlank { null })
        }

        onStatus("Patching ${e.displayName}")
        val stats = patchJar(baseJar, overlay, launchJar)
        Logger.info(TAG, "${e.id}: patched jar $stats")

        // Drop the client download and set the edition's id and main class.
        val root = JsonParser.parseString(versionJson.readText()).asJsonObject
        (root["downloads"] as? JsonObject)?.remove("client")
        root.addProperty("id", e.id)
        if (e.main.isNotBlank()) root.addProperty("mainClass", e.main)
        versionJson.writeText(GSON.toJson(root))

        // The stamp is written last, so installed() only reports an edition once the patched jar
        // and json are in place.
        File(dir, STAMP).writeText(
            GSON.toJson(
                InstalledEdition(e.id, e.base, e.edition, e.sha1.lowercase(), e.released)
            )
        )
    }

    /**
     * Rebuilds [outJar] from the official [baseJar] with the `overlay/` entries of
     * [overlayZip] applied on top of it. New files are added, ones the overlay also
     * ships are replaced, and anything named in `remove.txt` is dropped. Returns a
     * human summary.
     */
    fun patchJar(baseJar: File, overlayZip: File, outJar: File): String {
        ZipFile(overlayZip).use { overlay ->
            val removeList = overlay.getEntry("remove.txt")?.let { entry ->
                overlay.getInputStream(entry).bufferedReader().readLines()
                    .map { it.trim().trimStart('/') }
                    .filter { it.isNotEmpty() }
                    .toSet()
            } ?: emptySet()

            val prefix = "overlay/"
            val overlayEntries = overlay.entries().asSequence()
                .filter { it.name.startsWith(prefix) && it.name.length > prefix.length && !it.isDirectory }
                .associateBy { it.name.removePrefix(prefix) }

            // Build into a sibling .tmp file first, so a failure while writing leaves the previous
            // launch jar untouched.
            val tmp = File(outJar.path + ".tmp")
            var copied = 0
            var removed = 0
            var replaced = 0
            val written = HashSet<String>()

            ZipOutputStream(BufferedOutputStream(tmp.outputStream())).use { out ->
                ZipFile(baseJar).use { base ->
                    for (entry in base.entries()) {
                        // remove.txt applies only to base entries and is matched against the full
                        // entry name, after trimming and dropping a leading slash.
                        if (entry.name in removeList) { removed++; continue }
                        // Counted as replaced here and written from the overlay loop below, so the
                        // overlay's copy wins.
                        if (entry.name in overlayEntries) { replaced++; continue }
                        // ZipOutputStream rejects a duplicate entry name, so each name is written
                        // once.
                        if (!written.add(entry.name)) continue
                        // A fresh entry carries only the name and time, so the data is compressed
                        // anew instead of reusing the source's size fields.
                        out.putNextEntry(ZipEntry(entry.name).apply { time = entry.time })
                        if (!entry.isDirectory) base.getInputStream(entry).use { it.copyTo(out) }
                        out.closeEntry()
                        copied++
                    }
                }
                for ((path, entry) in overlayEntries) {
                    if (!written.add(path)) continue
                    out.putNextEntry(ZipEntry(path).apply { time = entry.time })
                    overlay.getInputStream(entry).use { it.copyTo(out) }
                    out.closeEntry()
                }
            }

            // renameTo can fail when the target already exists, so the old jar is deleted and the
            // rename is tried once more.
            if (!tmp.renameTo(outJar)) {
                outJar.delete()
                tmp.renameTo(outJar)
            }
            // With 10 overlay files, 3 of which the base also had, this reports replaced 3 and
            // added 7.
            return "copied $copied, removed $removed, replaced $replaced, added ${overlayEntries.size - replaced}"
        }
    }

    fun sha1(f: File): String {
        val md = MessageDigest.getInstance("SHA-1")
        f.inputStream().use { input ->
            val buf = ByteArray(64 * 1024)
            while (true) {
                val n = input.read(buf)
                if (n < 0) break
                md.update(buf, 0, n)
            }
        }
        // Lowercase hex, two digits per byte, 40 characters in all.
        return md.digest().joinToString("") { "%02x".format(it) }
    }
}
