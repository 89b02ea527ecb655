/*
 * Wraps an OfflineVideoViewModel as a four-argument function that passes each chapter item click,
 * unchanged, to onChapterItemClick.
 */
package app.videoviewer

internal class ChapterClickRef(private val receiver: OfflineVideoViewModel) : (String, String, String?, String?) -> Unit {
    override fun invoke(courseId: String, itemId: String, chapterIcon: String?, itemIcon: String?) =
        receiver.onChapterItemClick(courseId, itemId, chapterIcon, itemIcon)
}
