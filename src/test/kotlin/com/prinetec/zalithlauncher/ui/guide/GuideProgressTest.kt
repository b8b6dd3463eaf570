package com.prinetec.zalithlauncher.ui.guide

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GuideProgressTest {
    @Test
    fun playedGuideStaysPlayedAfterARestart() {
        val app = RuntimeEnvironment.getApplication()
        assertFalse(GuideProgress.isPlayed("editor"))
        GuideProgress.markPlayed("editor")

        app.onCreate()
        assertTrue(GuideProgress.isPlayed("editor"))
        // The start keeps the main guide off.
        assertTrue(GuideProgress.isPlayed(GuideKeys.Main))
    }
}
