/*
 * Maps a lazy list index to the content type of the entry there.
 */
package com.prinetec.zalithlauncher.mythos

internal class EditionItemContentType(
    private val contentType: (EditionEntry) -> Any?,
    private val items: List<EditionEntry>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
