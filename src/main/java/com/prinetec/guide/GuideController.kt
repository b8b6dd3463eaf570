package com.prinetec.guide

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * One step of a guide.
 *
 * An anchored step points at every anchor registered under [key] (see [guideAnchor]); an intro step
 * ([isIntro]) has no anchors and shows its card in the middle of the screen.
 */
public data class GuideEntry(
    public val key: String,
    public val title: String,
    public val text: String,
    public val placement: GuidePlacement = GuidePlacement.Bottom,
    public val isIntro: Boolean = false,
)

/** What the back button does while a guide runs. */
public enum class GuideBack {
    /** Back finishes the guide. */
    Finish,

    /** Back is swallowed; the guide stays on its step. */
    Block,
}

/** Lifecycle of a [GuideController]. */
public sealed interface GuideState {
    /** Not started yet. */
    public data object Idle : GuideState

    /** Showing [entry], the step at [index] of [count]. */
    public data class Active(
        public val index: Int,
        public val count: Int,
        public val entry: GuideEntry,
    ) : GuideState {
        public val isLast: Boolean get() = index == count - 1
    }

    /** Walked through or dismissed. */
    public data object Finished : GuideState
}

/**
 * One guide: a sequence of [entries] walked with [next]; [finish] ends it early, and the last
 * [next] finishes it. [onFinish] runs once when it ends.
 */
public class GuideController(
    public val entries: List<GuideEntry>,
    public val nextLabel: String,
    public val finishLabel: String,
    public val backBehavior: GuideBack = GuideBack.Finish,
    private val onFinish: () -> Unit = {},
) {
    private val _state = MutableStateFlow<GuideState>(GuideState.Idle)
    public val state: StateFlow<GuideState> = _state.asStateFlow()

    /** Shows the first step; does nothing once started or when there are no steps. */
    public fun start() {
        if (_state.value != GuideState.Idle || entries.isEmpty()) return
        _state.value = stepAt(0)
    }

    /** Goes to the following step, or finishes after the last one. */
    public fun next() {
        val current = _state.value as? GuideState.Active ?: return
        if (current.isLast) finish() else _state.value = stepAt(current.index + 1)
    }

    /** Ends a running guide. */
    public fun finish() {
        if (_state.value !is GuideState.Active) return
        _state.value = GuideState.Finished
        onFinish()
    }

    private fun stepAt(index: Int): GuideState.Active =
        GuideState.Active(index = index, count = entries.size, entry = entries[index])
}
