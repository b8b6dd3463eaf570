package com.prinetec.zalithlauncher.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Formats epoch milliseconds as local date and time, e.g. "2024-05-01 13:45". */
fun formatDate(millis: Long): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(millis))
