// Stand-in for AndroidX navigation3-ui's NavDisplay, which is not served for the JVM: shows the top
// entry of a back stack, animates between entries and hands Back to onBack.
package androidx.navigation3.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation3.runtime.NavEntry
import androidx.navigation3.runtime.NavEntryDecorator
import androidx.navigation3.runtime.rememberSaveableStateHolderNavEntryDecorator
import androidx.navigation3.scene.Scene
import androidx.navigation3.scene.SinglePaneScene

@Composable
fun <T : Any> NavDisplay(
    backStack: List<T>,
    modifier: Modifier = Modifier,
    onBack: () -> Unit = { (backStack as? MutableList<T>)?.removeLastOrNull() },
    entryDecorators: List<NavEntryDecorator<T>> = listOf(rememberSaveableStateHolderNavEntryDecorator()),
    transitionSpec: AnimatedContentTransitionScope<Scene<T>>.() -> ContentTransform = { fadeIn() togetherWith fadeOut() },
    popTransitionSpec: AnimatedContentTransitionScope<Scene<T>>.() -> ContentTransform = { fadeIn() togetherWith fadeOut() },
    entryProvider: (key: T) -> NavEntry<T>
) {
    require(backStack.isNotEmpty()) { "NavDisplay backstack cannot be empty" }
    BackHandler(enabled = backStack.size > 1, onBack = onBack)

    // Keys that left the back stack lose their decorators' state.
    val seen = remember { LinkedHashSet<Any>() }
    val current = backStack.toSet()
    seen.filter { it !in current }.forEach { gone ->
        entryDecorators.forEach { it.onPop(gone) }
        seen.remove(gone)
    }
    seen.addAll(current)

    val depth = remember { intArrayOf(backStack.size) }
    val isPop = backStack.size < depth[0]
    depth[0] = backStack.size

    // This stub always builds a single-pane scene of the top entry. The library's NavDisplay picks
    // the scene through a scene strategy parameter, which this stub lacks.
    val scene: Scene<T> = SinglePaneScene(entryProvider(backStack.last()))
    AnimatedContent(
        targetState = scene,
        modifier = modifier,
        transitionSpec = if (isPop) popTransitionSpec else transitionSpec,
        contentKey = { it.key }
    ) { shown ->
        val entry = shown.entries.last()
        val decorated = entryDecorators.foldRight<NavEntryDecorator<T>, @Composable () -> Unit>(
            { entry.content(entry.key) }
        ) { decorator, inner -> { decorator.decorate(entry, inner) } }
        decorated()
    }
}
