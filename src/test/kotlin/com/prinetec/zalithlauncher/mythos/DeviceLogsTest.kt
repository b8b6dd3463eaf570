/*
 * Checks DeviceLogs.upload against a local test server. A forced upload sends every instance log,
 * game-wide crash report and recent launcher log, plus logcat, in a fixed order and with the
 * expected key header. An unforced upload sends only files modified since the last upload. All
 * seeded files are dated an hour back, so the second run can pick out the changed file by its
 * modification time. Once the server is stopped, the returned count drops to zero.
 */
package com.prinetec.zalithlauncher.mythos

import com.prinetec.zalithlauncher.BuildKeys
import com.prinetec.zalithlauncher.TestKit
import com.prinetec.zalithlauncher.game.path.gameHome
import com.prinetec.zalithlauncher.game.path.versionsHome
import com.prinetec.zalithlauncher.path.PathManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DeviceLogsTest {
    /**
     * This is the modification time given to every seeded log, so that only a file touched later
     * counts as changed.
     */
    private val hourAgo = System.currentTimeMillis() - 3_600_000

    private fun log(dir: File, name: String) = File(dir, name).apply {
        parentFile.mkdirs()
        writeText("log $name")
        setLastModified(hourAgo)
    }

    @Test
    fun forcedUploadSendsEveryLogAndLaterOnlyWhatChanged() {
        val inst = File(versionsHome, "A")
        val game = log(File(inst, BuildKeys.LAUNCHER_IDENTIFIER), "latest_game.log")
        log(File(inst, BuildKeys.LAUNCHER_IDENTIFIER), "latest_jvm.log")
        log(File(inst, "crash-reports"), "crash-1.txt")
        log(File(gameHome, "crash-reports"), "crash-2.txt")
        // Launcher logs are cleared first so the expected names stay exact. The four logs get
        // rising times, and the expected list puts them newest first with log_1 left out, so only
        // the three newest launcher logs are sent.
        PathManager.DIR_LAUNCHER_LOGS.listFiles()!!.forEach { it.delete() }
        (1..4).forEach { log(PathManager.DIR_LAUNCHER_LOGS, "log_$it.log").setLastModified(hourAgo + it * 1000L) }

        val server = TestKit.server()
        try {
            // The count of 8 is four instance and game logs, three launcher logs and logcat.
            assertEquals(8, runBlocking { DeviceLogs.upload(true) })
            val names = server.uploads.map { it.query["name"] }
            assertEquals(
                listOf("A_latest_game", "A_latest_jvm", "A_crash", "crash", "launcher_log_4", "launcher_log_3", "launcher_log_2", "logcat"),
                names
            )
            server.uploads.forEach { assertEquals("YOUR_DIAG_KEY", it.headers["x-mythos-key"]) }
            assertEquals(true, server.uploads[0].body.decodeToString().endsWith("log latest_game.log"))

            // Unforced: only the game log written since, with logcat.
            server.uploads.clear()
            // The game log's new time is a minute in the future, so it counts as changed whenever
            // the previous upload was recorded.
            game.writeText("more")
            game.setLastModified(System.currentTimeMillis() + 60_000)
            // Launcher logs are pushed back to an hour ago so that none of them counts as changed.
            PathManager.DIR_LAUNCHER_LOGS.listFiles()!!.forEach { it.setLastModified(hourAgo) }
            runBlocking { DeviceLogs.upload(false) }
            assertEquals(listOf("A_latest_game", "logcat"), server.uploads.map { it.query["name"] })
        } finally {
            server.stop()
        }
        // Nothing listening: nothing counts as sent.
        assertEquals(0, runBlocking { DeviceLogs.upload(true) })
    }
}
