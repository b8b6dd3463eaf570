package com.prinetec.zalithlauncher.setting.enums

/** Where game files are downloaded from. */
enum class MirrorSourceType {
    OFFICIAL
}
