/*
 * Sets up process-wide state once at application start, in a fixed order.
 */
package com.prinetec.zalithlauncher

import android.app.Application
import com.prinetec.zalithlauncher.context.globalContext
import com.prinetec.zalithlauncher.mythos.Mythos
import com.prinetec.zalithlauncher.path.PathManager
import com.prinetec.zalithlauncher.ui.activities.CrashHandler
import com.tencent.mmkv.MMKV

class LauncherApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Assigned first, because reading the lateinit globalContext before this throws.
        globalContext = this
        PathManager.refreshPaths(this)
        CrashHandler.install(this)
        MMKV.initialize(this)
        Mythos.onAppStart()
    }
}
