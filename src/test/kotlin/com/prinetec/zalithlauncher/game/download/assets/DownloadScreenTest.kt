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
import com.prinetec.zalithlauncher.game.download.assets.DownloadStandIn.Companion.version
import com.prinetec.zalithlauncher.game.download.assets.favorites.saveProjectFavorite
import com.prinetec.zalithlauncher.game.download.assets.platform.Platform
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses
import com.prinetec.zalithlauncher.game.download.assets.platform.getProject
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager
import com.prinetec.zalithlauncher.ui.screens.content.DownloadScreen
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
                DownloadScreen(MainNavKey.Download, EventViewModel()) { error(it.message) }
            }
        }
        block()
    }

    private fun ComposeUiTest.waitForText(text: String) =
        waitUntil(timeoutMillis = 15_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun network(transport: Int) {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(transport)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    @Test
    fun onMobileDataTheWarningComesFirstAndDecliningStops() {
        network(NetworkCapabilities.TRANSPORT_CELLULAR)
        val a = version("A")
        screen {
            waitForText("Example Mod")
            onNodeWithText("Example Mod").performClick()
            waitForText("example-1.0.jar")
            onAllNodesWithText("example-1.0.jar")[0].performClick()
            waitForText(str(R.string.download_install_warning_mobile_data))
            onNodeWithText(str(R.string.generic_cancel)).performClick()
            waitForIdle()
            onNodeWithText(str(R.string.download_install_warning_mobile_data)).assertDoesNotExist()
            onNodeWithText(str(R.string.download_assets_install_assets_for_versions)).assertDoesNotExist()
        }
        assertFalse(File(a.getGameDir(), "mods").exists())
    }

    @Test
    fun aFavouriteOpensInAssetInfoAndDownloadsFromThere() {
        network(NetworkCapabilities.TRANSPORT_WIFI)
        val a = version("A")
        runBlocking {
            VersionsManager.refresh("test", "A")
            VersionsManager.waitForRefresh()
            saveProjectFavorite(getProject(Platform.CURSEFORGE, "100"), PlatformClasses.MOD)
        }
        screen {
            onNodeWithText(str(R.string.download_category_favorites)).performClick()
            waitForText("Example Mod")
            onNodeWithText("Example Mod").performClick()
            waitForText("example-1.0.jar")
            onAllNodesWithText("example-1.0.jar")[0].performClick()
            waitForText(str(R.string.download_assets_install_assets_for_versions))
            onNodeWithText("lib-1.0.jar").assertExists()
            onNodeWithText(str(R.string.generic_download)).performClick()
            waitUntil(timeoutMillis = 15_000) {
                File(a.getGameDir(), "mods/example-1.0.jar").isFile && File(a.getGameDir(), "mods/lib-1.0.jar").isFile
            }
        }
    }
}
