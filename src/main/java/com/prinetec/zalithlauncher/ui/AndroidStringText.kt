package com.prinetec.zalithlauncher.ui

import android.content.Context
import androidx.annotation.StringRes

/** A text that is either plain or a string resource, resolved where a context is at hand. */
sealed interface AndroidStringText {
    fun get(context: Context): String

    data class Text(val text: String) : AndroidStringText {
        override fun get(context: Context): String = text
    }

    class Resource(@StringRes val id: Int, vararg val args: Any) : AndroidStringText {
        override fun get(context: Context): String = context.getString(id, *args)
    }
}

fun androidText(@StringRes id: Int, vararg args: Any): AndroidStringText = AndroidStringText.Resource(id, *args)
