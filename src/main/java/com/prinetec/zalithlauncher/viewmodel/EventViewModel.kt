/*
 * Events go out with tryEmit through a shared flow with no replay. An event sent while nothing
 * collects is lost, and once 64 events are waiting on a slow collector, further ones are dropped.
 */
package com.prinetec.zalithlauncher.viewmodel

import androidx.lifecycle.ViewModel
import com.prinetec.zalithlauncher.ui.AndroidStringText
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** App-wide event bus: key presses from the activity, toasts to show. */
class EventViewModel : ViewModel() {
    sealed interface Event {
        sealed interface Key : Event {
            data class OnKeyDown(val key: android.view.KeyEvent) : Key
        }
        data class Toast(val text: AndroidStringText) : Event
    }

    private val _events = MutableSharedFlow<Event>(extraBufferCapacity = 64)
    val events: SharedFlow<Event> = _events.asSharedFlow()

    fun sendEvent(event: Event) {
        _events.tryEmit(event)
    }
}

/**
 * The function is marked suspend, but it only calls the non-suspending sendEvent.
 */
suspend fun EventViewModel.sendToast(text: AndroidStringText) {
    sendEvent(EventViewModel.Event.Toast(text))
}
