// Stand-in for AndroidX navigation3-runtime, which is not served for the JVM: the members that the
// app calls (NavKey, NavEntry, entryProvider with entry<K>, the saveable-state decorator).
package androidx.navigation3.runtime

import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import kotlin.reflect.KClass

/** Marker of the keys that a back stack holds. */
interface NavKey

/** One destination: its key and what it shows. */
class NavEntry<T : Any>(val key: T, val content: @Composable (T) -> Unit) {
    /** Identity of the entry's saved state: the key itself. */
    val contentKey: Any get() = key
}

/** Wraps every entry's content; [onPop] runs when the entry leaves the back stack. */
class NavEntryDecorator<T : Any>(
    val onPop: (contentKey: Any) -> Unit = {},
    val decorate: @Composable (entry: NavEntry<T>, content: @Composable () -> Unit) -> Unit
)

/** Collects the content of each key class. */
class EntryProviderScope<T : Any> {
    @PublishedApi
    internal val entries = LinkedHashMap<KClass<*>, @Composable (Any) -> Unit>()

    inline fun <reified K : T> entry(noinline content: @Composable (K) -> Unit) {
        entries[K::class] = { key: Any -> content(key as K) }
    }

    @PublishedApi
    internal fun build(): (T) -> NavEntry<T> = { key ->
        val content = entries.entries.firstOrNull { it.key.isInstance(key) }?.value
            ?: throw IllegalStateException("No entry for key $key")
        NavEntry(key, content)
    }
}

/** Builds the function that turns a key into its entry. */
inline fun <T : Any> entryProvider(builder: EntryProviderScope<T>.() -> Unit): (T) -> NavEntry<T> =
    EntryProviderScope<T>().apply(builder).build()

/** Keeps each entry's saveable state while it stays on the back stack. */
@Composable
fun <T : Any> rememberSaveableStateHolderNavEntryDecorator(): NavEntryDecorator<T> {
    val holder = rememberSaveableStateHolder()
    return androidx.compose.runtime.remember(holder) {
        NavEntryDecorator(onPop = { holder.removeState(it) }) { entry, content ->
            holder.SaveableStateProvider(entry.contentKey.toString(), content)
        }
    }
}
