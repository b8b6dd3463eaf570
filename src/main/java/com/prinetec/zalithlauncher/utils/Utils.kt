/*
 * Shared Gson instance: pretty-printed output, HTML characters left unescaped.
 */
package com.prinetec.zalithlauncher.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder

val GSON: Gson = GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()
