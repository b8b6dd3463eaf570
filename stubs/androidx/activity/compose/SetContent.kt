// Stand-in for androidx.activity:activity-compose's setContent, which is Android-only: hands the
// activity's content to Compose Desktop, in a window where there is a display and rendered once
// headless otherwise. The content gets the activity as LocalContext, and a ViewModelStore and a
// resumed lifecycle of the activity's own. A key press that the content does not consume goes to
// the activity's onKeyDown on the main thread, as an android.view.KeyEvent, as on Android.
package androidx.activity.compose

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionContext
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.awt.awtEventOrNull
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import java.awt.Dimension
import java.awt.GraphicsEnvironment
import java.util.WeakHashMap
import javax.swing.SwingUtilities

/** What each activity was given to show, and its window where one opened. */
object ActivityContent {
    private val contents = WeakHashMap<Activity, @Composable () -> Unit>()
    private val windows = WeakHashMap<Activity, ComposeWindow>()

    fun of(activity: Activity): (@Composable () -> Unit)? = synchronized(this) { contents[activity] }
    fun windowOf(activity: Activity): ComposeWindow? = synchronized(this) { windows[activity] }

    internal fun put(activity: Activity, content: @Composable () -> Unit) = synchronized(this) { contents[activity] = content }
    internal fun putWindow(activity: Activity, window: ComposeWindow) = synchronized(this) { windows[activity] = window }
}

private class ActivityOwners : ViewModelStoreOwner, LifecycleOwner {
    override val viewModelStore = ViewModelStore()
    override val lifecycle = LifecycleRegistry.createUnsafe(this).apply { currentState = Lifecycle.State.RESUMED }
}

@OptIn(ExperimentalComposeUiApi::class)
@Suppress("UNUSED_PARAMETER")
fun Activity.setContent(parent: CompositionContext? = null, content: @Composable () -> Unit) {
    val activity = this
    val owners = ActivityOwners()
    val hosted: @Composable () -> Unit = {
        CompositionLocalProvider(
            LocalContext provides activity,
            LocalViewModelStoreOwner provides owners,
            LocalLifecycleOwner provides owners,
            content = content
        )
    }
    ActivityContent.put(activity, hosted)
    if (GraphicsEnvironment.isHeadless()) {
        val scene = ImageComposeScene(width = 1280, height = 800, content = hosted)
        try { scene.render() } finally { scene.close() }
    } else {
        SwingUtilities.invokeLater {
            // The window's thread runs the content's callbacks, which on Android run on a looper thread
            if (Looper.myLooper() == null) Looper.prepare()
            val window = ComposeWindow()
            window.title = activity.title?.toString() ?: ""
            window.size = Dimension(1280, 800)
            window.setContent(onKeyEvent = { activity.onUnconsumedKey(it) }) { hosted() }
            window.isVisible = true
            ActivityContent.putWindow(activity, window)
        }
    }
}

/** Sends a key press to [onKeyDown] with the Android key code of the AWT key's name, where it has one. */
private fun Activity.onUnconsumedKey(event: androidx.compose.ui.input.key.KeyEvent): Boolean {
    val awt = event.awtEventOrNull?.takeIf { it.id == java.awt.event.KeyEvent.KEY_PRESSED } ?: return false
    val name = java.awt.event.KeyEvent.getKeyText(awt.keyCode).uppercase().replace(' ', '_')
    val code = KeyEvent.keyCodeFromString("KEYCODE_$name")
    if (code == KeyEvent.KEYCODE_UNKNOWN) return false
    Handler(Looper.getMainLooper()).post { onKeyDown(code, KeyEvent(KeyEvent.ACTION_DOWN, code)) }
    return true
}
