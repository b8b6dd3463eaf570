/*
 * Checks the loader lists and the loader install flow against a local HTTP server from TestKit
 * that answers fixed bodies for given host and path pairs. The server is stopped in a finally
 * block so a failing assertion does not leave it running. The first test calls
 * fetchNeoForgeVersions directly. The second builds an installed Forge version, opens
 * VersionSettingsScreen and switches the loader to Fabric through the UI. It then waits for
 * VersionsManager to refresh and reads the stored loader info.
 */
package com.prinetec.zalithlauncher.ui.screens.content.versions

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.v2.runComposeUiTest
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.TestKit
import com.prinetec.zalithlauncher.TestKit.waitForText
import com.prinetec.zalithlauncher.game.addons.modloader.ModLoader
import com.prinetec.zalithlauncher.game.addons.modloader.forgelike.neoforge.NeoForgeVersion
import com.prinetec.zalithlauncher.game.path.gameHome
import com.prinetec.zalithlauncher.game.version.installed.VersionInfo.LoaderInfo
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager
import com.prinetec.zalithlauncher.ui.screens.NestedNavKey
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class VersionLoaderTest {
    private val app = RuntimeEnvironment.getApplication()
    private fun str(id: Int) = app.getString(id)

    @Test
    fun neoForgeListComesFromTheNeoForgedMaven() {
        val server = TestKit.server()
        try {
            val api = "api/maven/versions/releases/net/neoforged"
            // The neoforge list covers newer game versions. For 1.21.1 only the 21.1.x entries are
            // returned, newest first, so 21.1.77 comes before 21.1.1. For 1.21 only 21.0.3 is
            // returned, and 20.4.80-beta matches neither.
            server.put("maven.neoforged.net", "$api/neoforge", """{"isSnapshot":false,"versions":["20.4.80-beta","21.0.3","21.1.1","21.1.77"]}""".toByteArray())
            // The forge list covers 1.20.1. Its entries keep their "1.20.1-" prefix and are
            // ordered by number, not by text: 47.1.106 comes before 47.1.3, although "106" sorts
            // before "3" as text.
            server.put("maven.neoforged.net", "$api/forge", """{"isSnapshot":false,"versions":["1.20.1-47.1.3","1.20.1-47.1.106"]}""".toByteArray())
            runBlocking {
                assertEquals(listOf("21.1.77", "21.1.1"), fetchNeoForgeVersions("1.21.1").map { it.addonVersion })
                assertEquals(listOf(NeoForgeVersion("21.0.3")), fetchNeoForgeVersions("1.21"))
                assertEquals(listOf("1.20.1-47.1.106", "1.20.1-47.1.3"), fetchNeoForgeVersions("1.20.1").map { it.addonVersion })
            }
        } finally {
            server.stop()
        }
    }

    @Test
    fun forgeToFabricThroughTheInstallButtonShowsTheDiffAndInstalls() {
        val server = TestKit.server()
        try {
            server.put("files.minecraftforge.net", "net/minecraftforge/forge/maven-metadata.json", """{"1.14.3":["1.14.3-27.0.24","1.14.3-27.0.25"]}""".toByteArray())
            server.put("meta.fabricmc.net", "v2/versions/loader/1.14.3", """[{"loader":{"version":"0.16.9","stable":true}},{"loader":{"version":"0.16.8","stable":true}}]""".toByteArray())
            // One small jar serves as the client jar and as the installed version's jar.
            val jar = TestKit.zip("a.class" to byteArrayOf(1))
            server.put("piston-meta.mojang.com", "mc/game/version_manifest_v2.json",
                """{"versions":[{"id":"1.14.3","url":"https://piston-meta.mojang.com/v1/1.14.3.json"}]}""".toByteArray())
            server.put("piston-meta.mojang.com", "v1/1.14.3.json",
                """{"id":"1.14.3","downloads":{"client":{"url":"https://piston-meta.mojang.com/v1/client.jar","sha1":"${TestKit.sha1(jar)}"}},"libraries":[]}""".toByteArray())
            server.put("piston-meta.mojang.com", "v1/client.jar", jar)
            // The installed version inherits 1.14.3 and has Forge 27.0.25 through its library,
            // which is the loader the screen starts with.
            TestKit.version("Modded", """{"id":"Modded","inheritsFrom":"1.14.3","libraries":[{"name":"net.minecraftforge:forge:1.14.3-27.0.25"}]}""", jar)
            val version = VersionsManager.loadVersion(gameHome, "Modded")!!

            runComposeUiTest {
                setContent {
                    CompositionLocalProvider(LocalContext provides app) { VersionSettingsScreen(NestedNavKey.VersionSettings(version), null) }
                }
                // Matches only the button with the update text, because the same text may appear
                // elsewhere on the screen.
                val install = hasText(str(R.string.versions_update_loader)) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)
                // The lists loaded, the installed Forge is the choice: nothing to update yet.
                waitForText("27.0.25")
                // The button stays disabled while the chosen loader equals the installed one.
                onNode(install).assertIsNotEnabled()
                // Fabric's list unfolds; choosing its newest replaces Forge.
                onNode(hasClickAction() and hasAnySibling(hasText("Fabric"))).performClick()
                onNodeWithText("0.16.9").performClick()
                onNode(install).assertIsEnabled().performClick()
                // The confirmation shows the change: Forge removed and Fabric 0.16.9 loaded.
                onNodeWithText(app.getString(R.string.versions_update_loader_diff_remove, "Forge")).assertExists()
                onNodeWithText(app.getString(R.string.versions_update_loader_diff_load, "Fabric", "0.16.9")).assertExists()
                onNodeWithText(str(R.string.generic_confirm)).performClick()
                waitForText(str(R.string.versions_update_loader_success_message))
            }
            // The install ends with a refresh of the versions, which must finish before the stored
            // loader is read.
            runBlocking { VersionsManager.waitForRefresh() }
            val installed = VersionsManager.versions.value.first { it.versionName == "Modded" }
            assertEquals(LoaderInfo(ModLoader.FABRIC, "0.16.9"), installed.versionInfo?.loaderInfo)
        } finally {
            server.stop()
        }
    }
}
