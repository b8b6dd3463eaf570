/*
 * Hosts MainScreen with an EventViewModel and an ErrorViewModel owned by this activity instance,
 * and forwards every key-down to the event model.
 */
package com.prinetec.zalithlauncher.ui.activities

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.compose.setContent
import com.prinetec.zalithlauncher.ui.screens.main.MainScreen
import com.prinetec.zalithlauncher.viewmodel.ErrorViewModel
import com.prinetec.zalithlauncher.viewmodel.EventViewModel

class MainActivity : Activity() {
    private val eventViewModel = EventViewModel()
    private val errorViewModel = ErrorViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MainScreen(eventViewModel = eventViewModel, errorViewModel = errorViewModel)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The event is sent before the default handling. The return value still comes from super,
        // so forwarding never consumes a key.
        eventViewModel.sendEvent(EventViewModel.Event.Key.OnKeyDown(event))
        return super.onKeyDown(keyCode, event)
    }
}
