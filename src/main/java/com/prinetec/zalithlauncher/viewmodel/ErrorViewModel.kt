/*
 * Holds the single error shown by the app-wide dialog. showError replaces any error already held,
 * and dismiss clears it so the dialog closes.
 */
package com.prinetec.zalithlauncher.viewmodel

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Holds the error that the app-wide error dialog shows. */
class ErrorViewModel : ViewModel() {
    /**
     * Plain strings, already resolved, used as the dialog's title and body.
     */
    data class ThrowableMessage(val title: String, val message: String)

    private val _errorMessage = MutableStateFlow<ThrowableMessage?>(null)
    val errorMessage: StateFlow<ThrowableMessage?> = _errorMessage.asStateFlow()

    fun showError(tm: ThrowableMessage) {
        _errorMessage.value = tm
    }

    fun dismiss() {
        _errorMessage.value = null
    }
}
