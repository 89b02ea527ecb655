/*
 * Zero-argument action that reports the bookmark detail's seconds to the callback as a Long scaled
 * by 1000.
 */
package app.videoviewer.components

import app.videoviewer.BookmarkItemState

internal class DurationCallbackAction(
    private val callback: (Long) -> Unit,
    private val item: BookmarkItemState
) : () -> Unit {
    override fun invoke() = notifyDurationCallback()

    private fun notifyDurationCallback() {
        // For example, 3 gives 3000; a null seconds still calls the callback, with 0.
        callback((item.detail.seconds?.times(1000))?.toLong() ?: 0L)
    }
}
