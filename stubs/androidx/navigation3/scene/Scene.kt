// Stand-in for AndroidX navigation3-ui's Scene: what NavDisplay animates between.
package androidx.navigation3.scene

import androidx.navigation3.runtime.NavEntry

/** The entries that one frame of a NavDisplay shows. */
interface Scene<T : Any> {
    val key: Any
    val entries: List<NavEntry<T>>
}

/** A scene of the top entry alone. */
data class SinglePaneScene<T : Any>(val entry: NavEntry<T>) : Scene<T> {
    override val key: Any get() = entry.contentKey
    override val entries: List<NavEntry<T>> get() = listOf(entry)
}
