package com.prinetec.zalithlauncher.ui.screens.content.elements

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Reads the device's used and total memory in MB from a meminfo file (the kernel's by default);
 * used is total minus available. Null when the file can't be read.
 */
internal fun readDeviceMemoryMb(meminfo: File = File("/proc/meminfo")): Pair<Double, Double>? {
    val values = runCatching { meminfo.readLines() }.getOrNull()?.associate { line ->
        line.substringBefore(':') to (line.substringAfter(':').trim().substringBefore(' ').toLongOrNull() ?: 0L)
    } ?: return null
    val totalKb = values["MemTotal"] ?: return null
    val availableKb = values["MemAvailable"] ?: values["MemFree"] ?: 0L
    return (totalKb - availableKb) / 1024.0 to totalKb / 1024.0
}

/**
 * A bar filled by the share of device memory in use, with [valueFormatter]'s text of used and
 * total MB over it; refreshed every second.
 */
@Composable
fun MemoryPreview(
    modifier: Modifier = Modifier,
    mainColor: Color,
    backgroundColor: Color,
    textStyle: TextStyle,
    valueFormatter: (usedMemory: Double, totalMemory: Double) -> String
) {
    val memory by produceState(initialValue = 0.0 to 0.0) {
        while (true) {
            withContext(Dispatchers.IO) { readDeviceMemoryMb() }?.let { value = it }
            delay(1000)
        }
    }
    val (used, total) = memory
    val fraction = if (total > 0) (used / total).toFloat().coerceIn(0f, 1f) else 0f
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(4.dp))
            .drawBehind {
                drawRect(backgroundColor)
                drawRect(mainColor, size = Size(size.width * fraction, size.height))
            }
    ) {
        Text(
            text = valueFormatter(used, total),
            style = textStyle,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp)
        )
    }
}
