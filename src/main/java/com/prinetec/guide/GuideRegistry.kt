package com.prinetec.guide

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.unit.toSize

/** One registered anchor: its bounds in root coordinates and the requester of its scroll container. */
internal class GuideAnchor(
    val key: String,
    val requester: BringIntoViewRequester,
) {
    /** Whole bounds in root coordinates, also when partly scrolled away. */
    var bounds: Rect by mutableStateOf(Rect.Zero)
        private set

    /** Whether the whole anchor shows inside the containers that clip it. */
    var visible: Boolean by mutableStateOf(false)
        private set

    fun update(coordinates: LayoutCoordinates) {
        val whole = Rect(coordinates.positionInRoot(), coordinates.size.toSize())
        val shown = coordinates.boundsInRoot()
        bounds = whole
        visible = whole.width > 0f && whole.height > 0f &&
            shown.width >= whole.width - 0.5f && shown.height >= whole.height - 0.5f
    }
}

/** The anchors that content registered by key, for the overlay to point at. */
internal class GuideRegistry {
    private val anchors = mutableStateListOf<GuideAnchor>()

    fun register(anchor: GuideAnchor) {
        anchors.add(anchor)
    }

    fun unregister(anchor: GuideAnchor) {
        anchors.remove(anchor)
    }

    fun anchorsOf(key: String): List<GuideAnchor> = anchors.filter { it.key == key }

    /** Asks the scroll containers of the anchors under [key] to show them; returns once they do. */
    suspend fun bringIntoView(key: String) {
        anchorsOf(key).forEach { it.requester.bringIntoView() }
    }
}

internal val LocalGuideRegistry: ProvidableCompositionLocal<GuideRegistry> =
    staticCompositionLocalOf { GuideRegistry() }

/** Registers this element as an anchor of the guide steps whose key is [key]. */
@Composable
public fun Modifier.guideAnchor(key: String): Modifier {
    val registry = LocalGuideRegistry.current
    val requester = remember { BringIntoViewRequester() }
    val anchor = remember(key, requester) { GuideAnchor(key, requester) }
    DisposableEffect(registry, anchor) {
        registry.register(anchor)
        onDispose { registry.unregister(anchor) }
    }
    return this
        .bringIntoViewRequester(requester)
        .onGloballyPositioned { anchor.update(it) }
}
