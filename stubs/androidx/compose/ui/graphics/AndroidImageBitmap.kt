// Stand-in for Compose-for-Android's Bitmap.asImageBitmap(), which the desktop Compose artifacts
// lack: copies the android.graphics.Bitmap's pixels into an ImageBitmap.
package androidx.compose.ui.graphics

import android.graphics.Bitmap
import java.awt.image.BufferedImage

fun Bitmap.asImageBitmap(): ImageBitmap {
    val pixels = IntArray(width * height)
    getPixels(pixels, 0, width, 0, 0, width, height)
    return BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
        .apply { setRGB(0, 0, width, height, pixels, 0, width) }
        .toComposeImageBitmap()
}
