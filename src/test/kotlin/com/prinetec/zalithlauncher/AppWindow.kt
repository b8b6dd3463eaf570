package com.prinetec.zalithlauncher

import androidx.activity.compose.ActivityContent
import com.prinetec.standin.LocalServer
import com.prinetec.standin.assetPlatformRoutes
import com.prinetec.standin.logShareRoutes
import com.prinetec.zalithlauncher.ui.activities.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.awt.Rectangle
import java.awt.Robot
import java.io.File
import javax.imageio.ImageIO
import javax.swing.SwingUtilities

/**
 * The start command (see README), not a test: Robolectric, the host's stand-in, starts the app
 * through its manifest and MainActivity shows its content in a desktop window until that window is
 * closed. With -Dapp.screenshot=FILE it saves a screenshot of the window after -Dapp.seconds
 * (default 8) and exits. With -Dapp.data=DIR the local stand-in server answers the named hosts
 * from that folder (see LocalServer).
 */
@RunWith(RobolectricTestRunner::class)
class AppWindow {
    @Test
    fun run() {
        // Robolectric runs tests headless; the start command shows a window where there is a display.
        System.setProperty("java.awt.headless", (System.getenv("DISPLAY") == null).toString())
        System.getProperty("app.data")?.let { LocalServer(File(it)).assetPlatformRoutes().logShareRoutes().start() }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val shot = System.getProperty("app.screenshot")?.takeIf { it.isNotBlank() }
        val until = System.currentTimeMillis() + (System.getProperty("app.seconds")?.toLongOrNull() ?: 8) * 1000
        var opened = false
        while (true) {
            ShadowLooper.idleMainLooper()
            val window = ActivityContent.windowOf(activity)
            if (window != null && window.isVisible) opened = true
            if (opened && (window == null || !window.isDisplayable)) return
            if (shot != null && opened && System.currentTimeMillis() > until) {
                val b = window!!.bounds
                ImageIO.write(Robot().createScreenCapture(Rectangle(b.x, b.y, b.width, b.height)), "png", File(shot))
                SwingUtilities.invokeAndWait { window.dispose() }
                return
            }
            Thread.sleep(16)
        }
    }
}
