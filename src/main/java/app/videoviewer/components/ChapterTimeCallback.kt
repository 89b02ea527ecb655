/*
 * Zero-argument action that passes the chapter's startTime times 1000 to the callback, e.g. 12
 * becomes 12000.
 */
package app.videoviewer.components

import com.selvario.models.VideoChapterItem

internal class ChapterTimeCallback(
    private val callback: (Long) -> Unit,
    private val item: VideoChapterItem
) : () -> Unit {
    override fun invoke() = notifyChapterTime()

    private fun notifyChapterTime() {
        callback(item.startTime * 1000L)
    }
}
