// Stand-in for AndroidX lifecycle-viewmodel-navigation3, which is not served for the JVM: gives each
// back-stack entry a ViewModelStore of its own, cleared when the entry is popped.
package androidx.lifecycle.viewmodel.navigation3

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation3.runtime.NavEntryDecorator

@Composable
fun <T : Any> rememberViewModelStoreNavEntryDecorator(): NavEntryDecorator<T> {
    val stores = remember { HashMap<Any, ViewModelStore>() }
    return remember(stores) {
        NavEntryDecorator(onPop = { stores.remove(it)?.clear() }) { entry, content ->
            val store = stores.getOrPut(entry.contentKey) { ViewModelStore() }
            val owner = remember(store) {
                object : ViewModelStoreOwner {
                    override val viewModelStore = store
                }
            }
            CompositionLocalProvider(LocalViewModelStoreOwner provides owner) { content() }
        }
    }
}
