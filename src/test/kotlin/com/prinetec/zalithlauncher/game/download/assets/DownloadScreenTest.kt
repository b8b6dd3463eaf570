/*
 * Drives DownloadScreen under Robolectric against standIn, which serves CurseForge and Modrinth
 * data, and checks what lands in the version folders. Each test sets the active network's
 * transport and writes installed versions. It then clicks through a category, a project and a file
 * to the install dialog, and checks the files on disk afterwards. Any error the screen reports
 * ends the test with its message. Projects 100 and 200 and their files are set up before every
 * test, and standIn is stopped after each one.
 */
package com.prinetec.zalithlauncher.game.download.assets

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.v2.runComposeUiTest
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.TestKit.version
import com.prinetec.zalithlauncher.TestKit.waitFor
import com.prinetec.zalithlauncher.TestKit.waitForText
import com.prinetec.zalithlauncher.game.download.assets.favorites.saveProjectFavorite
import com.prinetec.zalithlauncher.game.download.assets.platform.Platform
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses
import com.prinetec.zalithlauncher.game.download.assets.platform.getProject
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager
import com.prinetec.zalithlauncher.ui.screens.content.DownloadScreen
import com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements.displayName
import com.prinetec.zalithlauncher.ui.screens.main.MainNavKey
import com.prinetec.zalithlauncher.viewmodel.EventViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class DownloadScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val standIn = DownloadStandIn()
    private fun str(id: Int) = app.getString(id)

    @Before
    fun data() {
        standIn.cfProject(100, "Example Mod")
        standIn.cfProject(200, "Example Lib")
        standIn.cfFiles(100, "example-1.0.jar" to listOf(200))
        standIn.cfFiles(200, "lib-1.0.jar" to emptyList())
    }

    @After
    fun stop() = standIn.stop()

    private fun screen(block: ComposeUiTest.() -> Unit) = runComposeUiTest {
        setContent {
            CompositionLocalProvider(LocalContext provides app) {
                // Any error the screen reports fails the test at once with its message.
                DownloadScreen(MainNavKey.Download, EventViewModel()) { error(it.message) }
            }
        }
        block()
    }

    /** Installed versions of game version 1.20.1, the first of them the current one. */
    private fun versions(vararg names: String): List<File> = names.map { version(it, """{"id":"1.20.1"}""") }.also {
        // VersionsManager must rescan the versions folder before the screen can list the versions.
        // The first name becomes the current version, and waitForRefresh blocks until the scan
        // ends.
        runBlocking {
            VersionsManager.refresh("test", names.first())
            VersionsManager.waitForRefresh()
        }
    }

    /**
     * Gives the active network only the given transport, which decides whether the screen warns
     * about mobile data.
     */
    private fun network(transport: Int) {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(transport)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    @Test
    fun onMobileDataTheWarningComesFirstAndDecliningStops() {
        network(NetworkCapabilities.TRANSPORT_CELLULAR)
        val (a) = versions("A")
        screen {
            waitForText("Example Mod")
            onNodeWithText("Example Mod").performClick()
            waitForText("example-1.0.jar")
            // The file name may show more than once, so the first matching node is tapped.
            onAllNodesWithText("example-1.0.jar")[0].performClick()
            waitForText(str(R.string.download_install_warning_mobile_data))
            onNodeWithText(str(R.string.generic_cancel)).performClick()
            waitForIdle()
            onNodeWithText(str(R.string.download_install_warning_mobile_data)).assertDoesNotExist()
            // Cancelling the warning also skips the install dialog, so nothing is downloaded and
            // no mods folder appears.
            onNodeWithText(str(R.string.download_assets_install_assets_for_versions)).assertDoesNotExist()
        }
        assertFalse(File(a, "mods").exists())
    }

    @Test
    fun aFavouriteOpensInAssetInfoAndDownloadsFromThere() {
        network(NetworkCapabilities.TRANSPORT_WIFI)
        val (a) = versions("A")
        // The favourite is saved before the screen starts, so the favourites category lists it.
        runBlocking { saveProjectFavorite(getProject(Platform.CURSEFORGE, "100"), PlatformClasses.MOD) }
        screen {
            onNodeWithText(str(R.string.download_category_favorites)).performClick()
            waitForText("Example Mod")
            onNodeWithText("Example Mod").performClick()
            waitForText("example-1.0.jar")
            onAllNodesWithText("example-1.0.jar")[0].performClick()
            waitForText(str(R.string.download_assets_install_assets_for_versions))
            // The install dialog lists the file's dependency, and pressing Download fetches both
            // jars.
            onNodeWithText("lib-1.0.jar").assertExists()
            onNodeWithText(str(R.string.generic_download)).performClick()
            waitUntil(timeoutMillis = 15_000) { File(a, "mods/example-1.0.jar").isFile && File(a, "mods/lib-1.0.jar").isFile }
        }
    }

    @Test
    fun aWorldFromTheSavesTabLandsOnlyInTheChosenVersionAndIsRecorded() {
        network(NetworkCapabilities.TRANSPORT_WIFI)
        // Project 300 gets the saves class id, so it appears under the saves tab.
        standIn.cfProject(300, "Sky World", classId = PlatformClasses.SAVES.curseforgeClassId)
        standIn.cfFiles(300, "sky.zip" to emptyList())
        // A, the first name, is the current version. B is there only to show that it receives
        // nothing.
        val (chosen, other) = versions("A", "B")
        screen {
            onNodeWithText(str(R.string.download_category_saves)).performClick()
            waitForText("Sky World")
            onNodeWithText("Sky World").performClick()
            waitForText("sky.zip")
            onAllNodesWithText("sky.zip")[0].performClick()
            waitForText(str(R.string.download_assets_install_assets_for_versions))
            onNodeWithText(str(R.string.generic_download)).performClick()
        }
        // The download outlives the UI block, so the test polls until the saves folder's
        // AssetsCache maps sky.zip to project 300.
        waitFor("the world's record") { AssetsCache.read(File(chosen, "saves"))["sky.zip"]?.projectId == "300" }
        assertFalse(File(other, "saves").exists())
    }

    @Test
    fun aShaderFromTheShadersTabLandsInShaderpacksWithTheLoaderModForItsGameVersion() {
        network(NetworkCapabilities.TRANSPORT_WIFI)
        standIn.mrProject("Pack", "Sunny Shader", "shader")
        standIn.mrProject("Iris", "Iris", "mod")
        // The shader needs the iris loader on 1.20.1 and depends on the project Iris.
        standIn.mrVersions("Pack", "iris", "sunny.zip" to ("1.20.1" to listOf("Iris")))
        // Iris has builds for 1.21 and for 1.20.1. Only the build that matches version A's game
        // version, 1.20.1, is expected.
        standIn.mrVersions("Iris", "fabric", "iris-1.21.jar" to ("1.21" to emptyList()), "iris-1.20.1.jar" to ("1.20.1" to emptyList()))
        val (a) = versions("A")
        screen {
            onNodeWithText(str(R.string.download_category_shaders)).performClick()
            // Shaders are taken from Modrinth here, so that platform is picked first.
            waitForText(Platform.MODRINTH.displayName)
            onNodeWithText(Platform.MODRINTH.displayName).performClick()
            waitForText("Sunny Shader")
            onNodeWithText("Sunny Shader").performClick()
            waitForText("sunny.zip")
            onAllNodesWithText("sunny.zip")[0].performClick()
            // The dialog names the loader mod build it will fetch before Download is pressed.
            waitForText("iris-1.20.1.jar")
            onNodeWithText(str(R.string.generic_download)).performClick()
        }
        waitFor("the shader and its loader") { File(a, "shaderpacks/sunny.zip").isFile && File(a, "mods/iris-1.20.1.jar").isFile }
        // The 1.21 build is not downloaded.
        assertFalse(File(a, "mods/iris-1.21.jar").exists())
    }
}
