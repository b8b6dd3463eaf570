/*
 * Starts MainActivity through Robolectric, checks that the running application is a
 * LauncherApplication, then takes the Compose content the activity holds and renders it again
 * inside a Compose test host so its nodes can be queried.
 */
package com.prinetec.zalithlauncher.ui.activities

import androidx.activity.compose.ActivityContent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.v2.runComposeUiTest
import com.prinetec.zalithlauncher.LauncherApplication
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startsThroughTheManifestAndShowsTheMainScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The activity is already built at this point, so this checks the application object
        // Robolectric created for it.
        assertTrue(RuntimeEnvironment.getApplication() is LauncherApplication)
        // The !! makes the test fail here if no content can be obtained from the activity.
        val content = ActivityContent.of(activity)!!
        runComposeUiTest {
            // Running the activity's own content lambda means the queries below search the
            // activity's real screen.
            setContent { content() }
            // A string and a drawable (the rail icon's description) read from the resources.
            onNodeWithText("Versions").assertExists()
            onNodeWithContentDescription("Download", useUnmergedTree = true).assertExists()
        }
    }
}
