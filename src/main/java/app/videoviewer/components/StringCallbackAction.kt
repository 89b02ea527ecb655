/*
 * Zero-argument action that passes the bookmark detail's text to the callback.
 */
package app.videoviewer.components

import app.videoviewer.BookmarkItemState

internal class StringCallbackAction(
    private val item: BookmarkItemState,
    private val callback: (String) -> Unit
) : () -> Unit {
    override fun invoke() = notifyStringCallback()

    private fun notifyStringCallback() {
        // If the text is null, the callback is not called at all.
        item.detail.text?.let(callback)
    }
}
