package com.prinetec.zalithlauncher.context

import android.content.Context

/** The application context, set once by the Application when it starts. */
lateinit var globalContext: Context
