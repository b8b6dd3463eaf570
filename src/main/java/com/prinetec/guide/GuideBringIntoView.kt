/*
 * Scrolls a non-intro entry into view through the registry when it has anchors that are not
 * visible.
 */
package com.prinetec.guide

import androidx.compose.ui.geometry.Rect

/** 锚点不可见时，把当前目标项带入容器可视范围 */
internal suspend fun bringGuideAnchorIntoView(
    entry: GuideEntry,
    anchors: List<Rect>,
    anchorsVisible: Boolean,
    registry: GuideRegistry,
) {
    if (entry.isIntro || anchors.isEmpty() || anchorsVisible) return
    registry.bringIntoView(entry.key)
}
