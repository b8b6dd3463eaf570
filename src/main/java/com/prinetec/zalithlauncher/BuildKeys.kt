/*
 * Holds build-wide values, most stored as arrays of character codes that decodeKey turns into
 * Base64 text and decodes as UTF-8; each is decoded lazily on first read and then reused, while
 * BUILD_ARCH is a compile-time constant.
 */
package com.prinetec.zalithlauncher

import java.util.Base64

// Character codes form a Base64 text, which is then decoded as UTF-8.
private fun decodeKey(codes: IntArray): String {
    val encoded = StringBuilder()
    for (code in codes) {
        encoded.append(code.toChar())
    }
    // The basic Base64 decoder throws IllegalArgumentException on invalid text, so a bad code
    // array fails on the first read of its property.
    return Base64.getDecoder().decode(encoded.toString()).toString(Charsets.UTF_8)
}

object BuildKeys {
    /**
     * Default lazy is synchronized, so concurrent first reads decode only once.
     */
    val LAUNCHER_NAME: String by lazy {
        decodeKey(intArrayOf(84, 88, 108, 48, 97, 71, 57, 122, 73, 69, 120, 104, 100, 87, 53, 106, 97, 71, 86, 121))
    }

    val LAUNCHER_IDENTIFIER: String by lazy {
        decodeKey(intArrayOf(84, 88, 108, 48, 97, 71, 57, 122, 81, 50, 120, 112, 90, 87, 53, 48))
    }

    val LAUNCHER_SHORT_NAME: String by lazy {
        decodeKey(intArrayOf(84, 88, 108, 48, 97, 71, 57, 122))
    }

    val OAUTH_CLIENT_ID: String by lazy {
        decodeKey(intArrayOf())
    }

    val URL_HOME: String by lazy {
        decodeKey(intArrayOf(97, 72, 82, 48, 99, 72, 77, 54, 76, 121, 57, 110, 97, 88, 82, 111, 100, 87, 73, 117, 89, 50, 57,
            116, 76, 49, 112, 104, 98, 71, 108, 48, 97, 69, 120, 104, 100, 87, 53, 106, 97, 71, 86, 121, 76, 49,
            112, 104, 98, 71, 108, 48, 97, 69, 120, 104, 100, 87, 53, 106, 97, 71, 86, 121, 77, 103, 61, 61))
    }

    val CURSEFORGE_API: String by lazy {
        decodeKey(intArrayOf())
    }

    const val BUILD_ARCH = "arm64"
}
