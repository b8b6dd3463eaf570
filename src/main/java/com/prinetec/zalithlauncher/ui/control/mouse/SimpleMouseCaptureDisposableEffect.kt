/*
 * Undoes mouse-capture setup when the effect is disposed. It removes the window-focus listener and
 * clears the captured-pointer listener on whichever view the state holds at that moment.
 */
package com.prinetec.zalithlauncher.ui.control.mouse

import android.view.View
import android.view.ViewTreeObserver
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

internal class SimpleMouseCaptureDisposableEffect(
    private val focusListener: ViewTreeObserver.OnWindowFocusChangeListener,
    private val viewState: State<View>
) : DisposableEffectResult {
    override fun dispose() {
        viewState.value.viewTreeObserver.removeOnWindowFocusChangeListener(focusListener)
        viewState.value.setOnCapturedPointerListener(null)
    }
}
