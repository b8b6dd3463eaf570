package com.prinetec.zalithlauncher.mythos

/** Default content type: every item yields null. */
internal object NullContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every input, so all items share one type.
     */
    override fun invoke(item: Any?) = null
}
