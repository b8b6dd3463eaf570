/*
 * Holds the pieces each folder card uses. FmCardPosition turns an index and a group size into a
 * position, and rememberFmCardShape turns that position into corner radii, so adjacent cards read
 * as one block. FmSwipeTriggerState and fmSwipeTrigger let a card follow a horizontal drag, run a
 * callback when it is released far enough, and spring back. FmIcons chooses an icon from a name's
 * extension.
 */
package com.prinetec.zalithlauncher.filemanager.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.R
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.roundToInt

/** Where a card sits in its group of adjacent cards; the group's outer corners are rounded. */
enum class FmCardPosition {
    Single, First, Middle, Last;

    companion object {
        /**
         * A group of one is checked first, so it is Single and not First. With a count of 3, index
         * 0 gives First, 1 gives Middle and 2 gives Last.
         */
        fun of(index: Int, count: Int): FmCardPosition = when {
            count == 1 -> Single
            index == 0 -> First
            index == count - 1 -> Last
            else -> Middle
        }
    }
}

@Composable
fun rememberFmCardShape(position: FmCardPosition): Shape = remember(position) {
    // Outer corners of a group are 16 dp and corners facing a neighbour are 4 dp. The arguments
    // run top-start, top-end, bottom-end, bottom-start, so First rounds only its top and Last only
    // its bottom.
    val outer = 16.dp
    val inner = 4.dp
    when (position) {
        FmCardPosition.Single -> RoundedCornerShape(outer)
        FmCardPosition.First -> RoundedCornerShape(outer, outer, inner, inner)
        FmCardPosition.Middle -> RoundedCornerShape(inner)
        FmCardPosition.Last -> RoundedCornerShape(inner, inner, outer, outer)
    }
}

/** Horizontal drag of a card; dragging it [triggerPx] far and letting go triggers. */
@Stable
class FmSwipeTriggerState(internal val triggerPx: Float) {
    /**
     * The horizontal displacement in pixels, where a negative value means dragged left.
     */
    internal val offset = Animatable(0f)
    /**
     * Kept as Compose state so readers of isDragging recompose when a drag starts or ends.
     */
    internal var dragging by mutableStateOf(false)

    fun isDragging(): Boolean = dragging

    /** How far towards the trigger the card is dragged, 0..1. */
    val dragFraction: Float get() = (abs(offset.value) / triggerPx).coerceIn(0f, 1f)
}

@Composable
fun rememberFmSwipeTriggerState(): FmSwipeTriggerState {
    // The 72 dp trigger distance is converted with the current density, for example 144 px at
    // density 2. A new density creates a new state.
    val triggerPx = with(LocalDensity.current) { 72.dp.toPx() }
    return remember(triggerPx) { FmSwipeTriggerState(triggerPx) }
}

/**
 * Lets the card follow a horizontal drag; when released past the trigger distance
 * [onSwipeTrigger] runs. The card springs back either way.
 */
fun Modifier.fmSwipeTrigger(
    state: FmSwipeTriggerState,
    enabled: Boolean,
    onSwipeTrigger: () -> Unit
): Modifier = this
    .pointerInput(state, enabled, onSwipeTrigger) {
        // When disabled, no gesture is detected but the offset below is still applied. Because
        // enabled is a key, the input block restarts when it changes.
        if (!enabled) return@pointerInput
        // The launched animations become children of this pointer-input coroutine and are
        // cancelled with it.
        coroutineScope {
            // The fraction is read before the card springs back, and a drag of at least the
            // trigger distance in either direction counts. The spring-back is launched, so the
            // callback runs without waiting for it. A cancelled drag is handled the same way.
            val release = {
                val triggered = state.dragFraction >= 1f
                state.dragging = false
                launch { state.offset.animateTo(0f) }
                if (triggered) onSwipeTrigger()
            }
            // Each drag delta is consumed so that enclosing scrollables do not also act on it.
            // snapTo suspends, so it is launched.
            detectHorizontalDragGestures(
                onDragStart = { state.dragging = true },
                onDragEnd = { release() },
                onDragCancel = { release() },
                onHorizontalDrag = { change, amount ->
                    change.consume()
                    launch { state.offset.snapTo(state.offset.value + amount) }
                }
            )
        }
    }
    .offset { IntOffset(state.offset.value.roundToInt(), 0) }

/**
 * Picks a drawable by extension, ignoring case. A folder always gets the folder icon, whatever its
 * name.
 */
object FmIcons {
    @Composable
    fun IconFor(name: String, isDirectory: Boolean, modifier: Modifier = Modifier) {
        Icon(painterResource(iconOf(name, isDirectory)), contentDescription = null, modifier = modifier)
    }

    private fun iconOf(name: String, isDirectory: Boolean): Int {
        if (isDirectory) return R.drawable.ic_folder_filled
        // A name with no dot yields an empty extension and falls to the draft icon, while
        // "Pack.ZIP" matches "zip".
        return when (name.substringAfterLast('.', "").lowercase()) {
            "zip", "jar" -> R.drawable.ic_folder_zip_filled
            "png", "jpg", "jpeg", "gif", "webp", "bmp" -> R.drawable.ic_image_filled
            "txt", "log", "json", "toml", "properties", "cfg", "conf", "ini", "yml", "yaml", "xml", "md" ->
                R.drawable.ic_text_snippet_filled
            else -> R.drawable.ic_draft_filled
        }
    }
}
