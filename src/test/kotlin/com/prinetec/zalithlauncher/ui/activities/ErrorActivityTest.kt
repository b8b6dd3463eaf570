/*
 * Checks that CrashHandler, installed as the default uncaught-exception handler, turns a
 * main-thread crash into a killed process and a started ErrorActivity. The activity's intent names
 * a log file that holds the exception. The activity is then built from that intent, its Compose
 * content is rendered, and each action is tried in turn. Share logs sends the file through
 * FmShareProvider. Share link uploads the log to a local log-sharing server and sends the returned
 * link. Exit finishes without starting anything, and restart starts MainActivity.
 */
package com.prinetec.zalithlauncher.ui.activities

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.Process
import androidx.activity.compose.ActivityContent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.v2.runComposeUiTest
import com.prinetec.standin.LocalServer
import com.prinetec.standin.logShareRoutes
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.filemanager.logic.FmShareProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import java.io.File

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class ErrorActivityTest {
    @get:Rule val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private fun str(id: Int) = app.getString(id)

    @Test
    fun mainThreadCrashOpensTheErrorScreenWhoseActionsWork() {
        // The previous default handler is restored in finally, so the crash handler does not stay
        // installed for later tests.
        val before = Thread.getDefaultUncaughtExceptionHandler()
        try {
            CrashHandler.install(app)
            // The installed handler is called directly with the main looper's thread, so the crash
            // is a main-thread one without any real throw.
            Thread.getDefaultUncaughtExceptionHandler()!!
                .uncaughtException(Looper.getMainLooper().thread, IllegalStateException("boom"))
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        val crash = shadowOf(app).nextStartedActivity
        assertEquals(ErrorActivity::class.java.name, crash.component!!.className)
        val log = File(crash.getStringExtra(CrashHandler.EXTRA_LOG_FILE)!!)
        assertTrue(log.readText().contains("IllegalStateException: boom"))

        val activity = Robolectric.buildActivity(ErrorActivity::class.java, crash).setup().get()
        val content = ActivityContent.of(activity)!!
        val server = LocalServer(tmp.newFolder()).logShareRoutes()
        // Port 0 leaves the choice of a free HTTP port to the system.
        server.start(httpPort = 0)
        try {
            runComposeUiTest {
                setContent { content() }
                onNodeWithText(str(R.string.crash_launcher_title)).assertExists()
                onNodeWithText("IllegalStateException: boom", substring = true).assertExists()

                // Share logs: a send intent whose stream reads the log file through the provider.
                onNodeWithText(str(R.string.crash_share_logs)).performClick()
                // The send intent arrives wrapped inside the started intent's EXTRA_INTENT extra
                // and is unwrapped here.
                val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
                assertEquals(Intent.ACTION_SEND, send.action)
                // The provider is registered under the package's fmshare authority so that the
                // stream URI can be opened here.
                Robolectric.setupContentProvider(FmShareProvider::class.java, "${app.packageName}.fmshare")
                val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
                assertEquals(log.readText(), app.contentResolver.openInputStream(uri)!!.reader().readText())

                // Share a link: the log goes to the sharing service, its link to a send intent.
                onNodeWithText(str(R.string.crash_link_share_button)).performClick()
                // Each poll idles the main looper so that work posted back to it runs, until an
                // activity start is queued.
                waitUntil(timeoutMillis = 10_000) {
                    shadowOf(Looper.getMainLooper()).idle()
                    shadowOf(activity).peekNextStartedActivity() != null
                }
                val link = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
                // The link must be the one the local server returned for the upload, passed on
                // unchanged as the send text.
                assertEquals("https://api.mclo.gs/1/raw/log1", link.getStringExtra(Intent.EXTRA_TEXT))
                assertTrue(String(server.uploads.single().body).contains("boom"))

                onNodeWithText(str(R.string.crash_exit)).performClick()
                assertTrue(activity.isFinishing)
                // Exit must finish the activity without queuing any activity start.
                assertNull(shadowOf(activity).peekNextStartedActivity())

                // Restart is still clickable on the finishing activity and must start
                // MainActivity.
                onNodeWithText(str(R.string.crash_restart)).performClick()
                assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            }
        } finally {
            server.stop()
        }
    }
}
