/*
 * Wraps OfflineVideoViewModel.onChapterItemClick as a four-argument function taking two strings
 * and two nullable strings, forwarded unchanged and in the same order on every invoke.
 */
package app.videoviewer

class ChapterItemClickAction(private val receiver: OfflineVideoViewModel) :
    (kotlin.String, kotlin.String, kotlin.String?, kotlin.String?) -> kotlin.Unit {
    override fun invoke(p1: String, p2: String, p3: String?, p4: String?) {
        this.forwardChapterItemClick(p1, p2, p3, p4)
    }

    fun forwardChapterItemClick(
        p1: kotlin.String,
        p2: kotlin.String,
        p3: kotlin.String?,
        p4: kotlin.String?
    ) = receiver.onChapterItemClick(p1, p2, p3, p4)
}
