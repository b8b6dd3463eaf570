// Stand-in for Compose-for-Android's LocalContext (androidx.compose.ui:ui on Android), which the
// desktop Compose artifacts lack: the Android Context of the composition, provided by setContent.
package androidx.compose.ui.platform

import android.content.Context
import androidx.compose.runtime.staticCompositionLocalOf

val LocalContext = staticCompositionLocalOf<Context> {
    error("CompositionLocal LocalContext not present")
}
