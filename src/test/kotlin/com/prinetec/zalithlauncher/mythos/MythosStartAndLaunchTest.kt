/*
 * Covers the app's first start and the Mythos launch hooks. A first onCreate after the launcher
 * settings are cleared saves the official download source, hides sponsorship, resets the renderer
 * and marks the main guide as played. A later onCreate keeps the values the user has saved since.
 * Each launch through GameLaunch writes options, installs the bundled resource pack, raises the
 * Mythos server's PROMPT pack status to ENABLED and sets an exit mark that consumeGameExited reads
 * and clears. The user's own option values and server choices survive a relaunch, but
 * joinedFirstServer is set to true on every launch.
 */
package com.prinetec.zalithlauncher.mythos

import com.prinetec.zalithlauncher.TestKit
import com.prinetec.zalithlauncher.TestKit.waitFor
import com.prinetec.zalithlauncher.game.launch.GameLaunch
import com.prinetec.zalithlauncher.game.path.gameHome
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager
import com.prinetec.zalithlauncher.game.version.multiplayer.AllServers
import com.prinetec.zalithlauncher.game.version.multiplayer.ServerData
import com.prinetec.zalithlauncher.game.version.multiplayer.ServerData.TexturePackStatus
import com.prinetec.zalithlauncher.setting.AllSettings
import com.prinetec.zalithlauncher.setting.enums.MirrorSourceType
import com.prinetec.zalithlauncher.setting.launcherMMKV
import com.prinetec.zalithlauncher.ui.guide.GuideKeys
import com.prinetec.zalithlauncher.ui.guide.GuideProgress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MythosStartAndLaunchTest {
    @Test
    fun firstStartSavesTheDefaultsOnceAndMarksTheGuide() {
        val app = RuntimeEnvironment.getApplication()
        // Clearing the store makes the next onCreate a first start. The renderer saved just after
        // must then be reset by it.
        launcherMMKV().clearAll()
        AllSettings.renderer.save("gl4es")
        app.onCreate()
        assertEquals(MirrorSourceType.OFFICIAL, AllSettings.gameDownloadSource.state)
        assertFalse(AllSettings.showSponsorship.state)
        assertEquals("", AllSettings.renderer.state)
        assertTrue(GuideProgress.isPlayed(GuideKeys.Main))

        // The user's later choices survive the next start.
        AllSettings.showSponsorship.save(true)
        AllSettings.renderer.save("gl4es")
        app.onCreate()
        assertTrue(AllSettings.showSponsorship.state)
        assertEquals("gl4es", AllSettings.renderer.state)
    }

    /**
     * Loads the Mythos version, starts it, waits until GameLaunch reports it running and exits at
     * once. The version must already exist under gameHome. The returned game dir is where the
     * launch hooks wrote their files.
     */
    private fun launchMythos(): File {
        val version = VersionsManager.loadVersion(gameHome, Mythos.VERSION_NAME)!!
        GameLaunch.launch(version)
        waitFor("the launch") { GameLaunch.running.value != null }
        GameLaunch.exit()
        return version.getGameDir()
    }

    /**
     * Only the first colon splits a line, so a value that itself holds colons, such as a JSON
     * list, stays whole.
     */
    private fun options(dir: File) = File(dir, "options.txt").readLines().associate { it.substringBefore(':') to it.substringAfter(':') }

    private fun servers(dir: File) = AllServers().apply { loadServers(File(dir, "servers.dat")) }.serverList

    @Test
    fun launchAppliesOptionsPackAndServerOnceAndMarksTheExit() {
        val dir = TestKit.version(Mythos.VERSION_NAME, """{"id":"Mythos"}""", TestKit.zip("a.txt" to byteArrayOf(1)))
        // Seeds a PROMPT Mythos entry and a DISABLED other entry, to show that only the Mythos
        // entry is changed.
        AllServers().apply {
            addServer(ServerData("Mythos", Mythos.SERVER_ADDRESS, TexturePackStatus.PROMPT))
            addServer(ServerData("Other", "other.example", TexturePackStatus.DISABLED))
        }.save(dir)

        launchMythos()
        var opts = options(dir)
        assertEquals("6", opts["renderDistance"])
        assertEquals("true", opts["joinedFirstServer"])
        assertEquals("""["vanilla","file/mythos-gles.zip"]""", opts["resourcePacks"])
        assertTrue(File(dir, "resourcepacks/mythos-gles.zip").isFile)
        // PROMPT is raised to ENABLED; the other server keeps its choice.
        assertEquals(listOf(TexturePackStatus.ENABLED, TexturePackStatus.DISABLED), servers(dir).map { it.texturePackStatus })
        // The mark is set by the launch and cleared by the first consume, so the second consume
        // returns false.
        assertTrue(Mythos.consumeGameExited())
        assertFalse(Mythos.consumeGameExited())

        // The user's own options and choice stay; the always-options are applied again.
        File(dir, "options.txt").writeText("renderDistance:12\njoinedFirstServer:false\n")
        // The user turns the pack off, and the relaunch must keep it off, since only PROMPT is
        // raised to ENABLED.
        AllServers().apply { loadServers(File(dir, "servers.dat")); serverList[0].texturePackStatus = TexturePackStatus.DISABLED }.save(dir)
        launchMythos()
        opts = options(dir)
        assertEquals("12", opts["renderDistance"])
        assertEquals("true", opts["joinedFirstServer"])
        assertEquals(TexturePackStatus.DISABLED, servers(dir)[0].texturePackStatus)
    }

    @Test
    fun aFreshServerListGetsTheMythosServerEnabled() {
        val dir = TestKit.version(Mythos.VERSION_NAME, """{"id":"Mythos"}""", TestKit.zip("a.txt" to byteArrayOf(1)))
        launchMythos()
        // With no servers.dat present, the launch writes a list holding just the Mythos server,
        // already ENABLED.
        val server = servers(dir).single()
        assertEquals(Mythos.SERVER_ADDRESS, server.originIp)
        assertEquals(TexturePackStatus.ENABLED, server.texturePackStatus)
    }
}
