/*
 * Helpers the tests share: building zips and version folders, reading jars back, hashing, starting
 * a local server, and polling until a condition holds.
 */
package com.prinetec.zalithlauncher

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import com.prinetec.standin.LocalServer
import com.prinetec.zalithlauncher.game.path.versionsHome
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

/** Small helpers shared by the tests. */
internal object TestKit {
    /**
     * Builds the archive in memory. use closes the stream before toByteArray runs, so the central
     * directory is written and the bytes form a complete zip.
     */
    fun zip(vararg entries: Pair<String, ByteArray>): ByteArray = ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use { out ->
            entries.forEach { (name, data) -> out.putNextEntry(ZipEntry(name)); out.write(data); out.closeEntry() }
        }
    }.toByteArray()

    /**
     * Reads every entry whole and decodes it as UTF-8 text, so it suits only small text jars.
     */
    fun entries(jar: File): Map<String, String> = ZipFile(jar).use { z ->
        z.entries().toList().associate { it.name to z.getInputStream(it).readBytes().decodeToString() }
    }

    /**
     * Writes two lowercase hex digits per byte, so a SHA-1 digest becomes 40 characters.
     */
    fun sha1(bytes: ByteArray): String = MessageDigest.getInstance("SHA-1").digest(bytes).joinToString("") { "%02x".format(it) }

    /** Writes versions/<name>/<name>.json and, when given, its .jar; returns the folder. */
    fun version(name: String, json: String, jar: ByteArray? = null): File = File(versionsHome, name).apply {
        mkdirs()
        File(this, "$name.json").writeText(json)
        jar?.let { File(this, "$name.jar").writeBytes(it) }
    }

    /**
     * Each call serves its data from a fresh temporary folder, and the server is already started
     * when it is returned.
     */
    fun server(): LocalServer = LocalServer(Files.createTempDirectory("standin").toFile()).apply { start() }

    fun waitFor(what: String, timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            // Throws IllegalStateException naming what once the deadline passes. The condition is
            // checked before the deadline, so a condition that is already true never fails.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /**
     * Waits up to 15 seconds until at least one node shows the text, either whole or, with
     * substring, in part.
     */
    @OptIn(ExperimentalTestApi::class)
    fun ComposeUiTest.waitForText(text: String, substring: Boolean = false) =
        waitUntil(timeoutMillis = 15_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
}
