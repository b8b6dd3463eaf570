package com.prinetec.zalithlauncher.ui.base

import androidx.compose.runtime.Composable
import androidx.navigation3.runtime.NavKey
import com.prinetec.zalithlauncher.ui.screens.TitledNavKey
import kotlin.reflect.KClass

/**
 * Hands [content] whether this screen is the one shown. It is when each of [parents] holds the
 * class of the key and the key shown at that level, and [screen]'s key equals the key shown in its
 * own back stack (or, when its third value is true, is of the same class).
 */
@Composable
fun BaseScreen(
    parents: List<Pair<KClass<*>, TitledNavKey?>>,
    screen: Triple<NavKey, TitledNavKey?, Boolean>,
    content: @Composable (isVisible: Boolean) -> Unit
) {
    val (key, shownKey, byClass) = screen
    val isVisible = parents.all { (keyClass, shown) -> keyClass.isInstance(shown) } &&
        if (byClass) shownKey != null && key::class == shownKey::class else key == shownKey
    content(isVisible)
}
