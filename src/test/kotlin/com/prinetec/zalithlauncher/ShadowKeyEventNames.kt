package com.prinetec.zalithlauncher

import android.view.KeyEvent
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowKeyEvent

/**
 * Fills a gap of the host's stand-in: Robolectric leaves KeyEvent.keyCodeToString's native lookup
 * empty, so every key reads as its number. As on Android, a code is named after KeyEvent's
 * KEYCODE_ constant. Set for every run in robolectric.properties.
 */
@Implements(KeyEvent::class)
class ShadowKeyEventNames : ShadowKeyEvent() {
    companion object {
        private val names by lazy {
            KeyEvent::class.java.fields.filter { it.name.startsWith("KEYCODE_") && it.type == Int::class.javaPrimitiveType }
                .associate { it.getInt(null) to it.name.removePrefix("KEYCODE_") }
        }

        @JvmStatic
        @Implementation
        fun nativeKeyCodeToString(keyCode: Int): String? = names[keyCode]
    }
}
