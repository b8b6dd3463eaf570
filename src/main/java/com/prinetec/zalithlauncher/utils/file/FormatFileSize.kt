package com.prinetec.zalithlauncher.utils.file

/** Formats a byte count with binary units, e.g. 512 -> "512 B", 1536 -> "1.5 KB". */
fun formatFileSize(bytes: Long): String {
    if (bytes < 1024) return "$bytes B"
    var value = bytes.toDouble()
    var unit = -1
    while (value >= 1024 && unit < UNITS.lastIndex) {
        value /= 1024
        unit++
    }
    return "%.1f %s".format(value, UNITS[unit])
}

private val UNITS = arrayOf("KB", "MB", "GB", "TB", "PB", "EB")
