/*
 * Maps a lazy list index to the key of the entry there.
 */
package com.prinetec.zalithlauncher.mythos

internal class EditionItemKey(
    private val key: (EditionEntry) -> Any,
    private val items: List<EditionEntry>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
