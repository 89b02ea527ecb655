/*
 * Zero-argument action that passes the stored bookmark item to the callback each time it runs.
 */
package app.videoviewer.components

import app.videoviewer.BookmarkItemState

internal class ItemCallbackAction(
    private val callback: (BookmarkItemState) -> Unit,
    private val item: BookmarkItemState
) : () -> Unit {
    override fun invoke() = invokeCallback()

    private fun invokeCallback() {
        callback(item)
    }
}
