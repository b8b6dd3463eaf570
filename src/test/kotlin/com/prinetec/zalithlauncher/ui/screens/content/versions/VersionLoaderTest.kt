package com.prinetec.zalithlauncher.ui.screens.content.versions

import com.prinetec.zalithlauncher.game.addons.modloader.ModLoader
import com.prinetec.zalithlauncher.game.addons.modloader.fabriclike.fabric.FabricVersion
import com.prinetec.zalithlauncher.game.addons.modloader.fabriclike.quilt.QuiltVersion
import com.prinetec.zalithlauncher.game.addons.modloader.forgelike.forge.ForgeVersion
import com.prinetec.zalithlauncher.game.addons.modloader.forgelike.neoforge.NeoForgeVersion
import com.prinetec.zalithlauncher.game.download.game.GameDownloadInfo
import com.prinetec.zalithlauncher.game.path.gameHome
import com.prinetec.zalithlauncher.game.version.installed.VersionInfo.LoaderInfo
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager
import com.prinetec.zalithlauncher.mythos.MythosTestKit
import com.prinetec.zalithlauncher.mythos.MythosTestKit.waitFor
import com.prinetec.zalithlauncher.ui.screens.content.download.game.AddonListState
import com.prinetec.zalithlauncher.ui.screens.content.download.game.CurrentAddon
import com.prinetec.zalithlauncher.ui.screens.content.download.game.LoaderVerSupports
import com.prinetec.zalithlauncher.ui.screens.content.versions.AddonDiffs.NewLoadDiff
import com.prinetec.zalithlauncher.ui.screens.content.versions.AddonDiffs.RemoveDiff
import com.prinetec.zalithlauncher.ui.screens.content.versions.AddonDiffs.VersionChangeDiff
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VersionLoaderTest {
    @Test
    fun generateDiffPutsTheInstalledLoaderFirstThenNewLoadersInListedOrder() {
        val addon = CurrentAddon()
        assertEquals(emptyList<AddonDiffs.Diff>(), generateDiff(addon, null).list)
        // Chosen out of order, still listed Forge … Quilt.
        addon.quiltVersion.value = QuiltVersion("0.26.0")
        addon.forgeVersion.value = ForgeVersion("47.3.0")
        assertEquals(
            listOf(NewLoadDiff(ModLoader.FORGE, "47.3.0"), NewLoadDiff(ModLoader.QUILT, "0.26.0")),
            generateDiff(addon, null).list
        )
        // The installed loader kept (even unchanged) is a version change, before the new ones.
        assertEquals(
            listOf(VersionChangeDiff(ModLoader.FORGE, "47.3.0", "47.3.0"), NewLoadDiff(ModLoader.QUILT, "0.26.0")),
            generateDiff(addon, LoaderInfo(ModLoader.FORGE, "47.3.0")).list
        )
        assertThrows(IllegalStateException::class.java) { generateDiff(addon, LoaderInfo(ModLoader.OPTIFINE, "HD_U_I6")) }
    }

    @Test
    fun neoForgeListComesFromTheNeoForgedMaven() {
        val server = MythosTestKit.server()
        try {
            val api = "api/maven/versions/releases/net/neoforged"
            server.put("maven.neoforged.net", "$api/neoforge", """{"isSnapshot":false,"versions":["20.4.80-beta","21.0.3","21.1.1","21.1.77"]}""".toByteArray())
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
    fun forgeToFabricReportsTheDiffAndInstalls() {
        val server = MythosTestKit.server()
        try {
            server.put("files.minecraftforge.net", "net/minecraftforge/forge/maven-metadata.json", """{"1.14.3":["1.14.3-27.0.24","1.14.3-27.0.25"]}""".toByteArray())
            server.put("meta.fabricmc.net", "v2/versions/loader/1.14.3", """[{"loader":{"version":"0.16.9","stable":true}},{"loader":{"version":"0.16.8","stable":true}}]""".toByteArray())
            val jar = MythosTestKit.zip("a.class" to byteArrayOf(1))
            server.put("piston-meta.mojang.com", "mc/game/version_manifest_v2.json",
                """{"versions":[{"id":"1.14.3","url":"https://piston-meta.mojang.com/v1/1.14.3.json"}]}""".toByteArray())
            server.put("piston-meta.mojang.com", "v1/1.14.3.json",
                """{"id":"1.14.3","downloads":{"client":{"url":"https://piston-meta.mojang.com/v1/client.jar","sha1":"${MythosTestKit.sha1(jar)}"}},"libraries":[]}""".toByteArray())
            server.put("piston-meta.mojang.com", "v1/client.jar", jar)
            MythosTestKit.version("Modded", """{"id":"Modded","inheritsFrom":"1.14.3","libraries":[{"name":"net.minecraftforge:forge:1.14.3-27.0.25"}]}""", jar)
            val version = VersionsManager.loadVersion(gameHome, "Modded")!!
            val loaderInfo = version.versionInfo!!.loaderInfo

            val viewModel = AddonsViewModel("1.14.3", loaderInfo, LoaderVerSupports(false, false, true, false, false))
            waitFor("the lists") { viewModel.isLoaded }
            assertEquals(ForgeVersion("27.0.25"), viewModel.currentAddon.forgeVersion.value)
            assertFalse(viewModel.canUpdate)
            val fabric = (viewModel.addonList[ModLoader.FABRIC] as AddonListState.Loaded).versions.first()
            viewModel.currentAddon.select(ModLoader.FABRIC, fabric)
            viewModel.checkCanUpdate()
            assertTrue(viewModel.canUpdate)
            assertEquals(listOf(RemoveDiff(ModLoader.FORGE), NewLoadDiff(ModLoader.FABRIC, "0.16.9")), generateDiff(viewModel.currentAddon, loaderInfo).list)

            var result: Result<Unit>? = null
            val info = GameDownloadInfo("1.14.3", "Modded", fabricVersion = fabric as FabricVersion)
            installLoaders(RuntimeEnvironment.getApplication(), version, info, CoroutineScope(Dispatchers.Default)) { error ->
                result = if (error == null) Result.success(Unit) else Result.failure(error)
            }
            waitFor("the install") { result != null }
            result!!.getOrThrow()
            runBlocking { VersionsManager.waitForRefresh() }
            val installed = VersionsManager.versions.value.first { it.versionName == "Modded" }
            assertEquals(LoaderInfo(ModLoader.FABRIC, "0.16.9"), installed.versionInfo?.loaderInfo)
        } finally {
            server.stop()
        }
    }
}
