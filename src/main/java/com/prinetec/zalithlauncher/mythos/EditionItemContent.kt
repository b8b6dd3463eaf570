/*
 * Builds the card for one list position from its entry and the view model's state, and sends the
 * card's install and play actions back to the view model.
 */
package com.prinetec.zalithlauncher.mythos

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.prinetec.zalithlauncher.game.version.installed.Version

/** Lazy list item content: renders the edition card at [index]. */
internal class EditionItemContent(
    private val items: List<EditionEntry>,
    private val vm: EditionsViewModel,
    private val context: Context,
    private val onLaunch: (Version) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int){
        // The card gets three flags: whether this entry is the manifest's latest, whether it is
        // the busy entry, and whether any entry is busy.
        with(scope) { val e = items[index]; EditionCard(e, e.id == vm.manifest?.latest, vm.busyId == e.id, vm.busyId != null, vm.status, { vm.install(context, e) }, { vm.play(context, e, onLaunch) }) }
    }
}
