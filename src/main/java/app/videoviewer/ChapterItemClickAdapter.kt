/*
 * Lets a ChapterVideosViewModel be passed as a four-argument function value. Each invoke passes
 * its strings, in the same order, to onChapterItemClick.
 */
package app.videoviewer

class ChapterItemClickAdapter(private val receiver: app.videoviewer.ChapterVideosViewModel) : (String, String, String?, String?) -> Unit {
    private fun forwardChapterItemClick(p1: String, p2: String, p3: String?, p4: String?) {
        receiver.onChapterItemClick(p1, p2, p3, p4)
    }
    override fun invoke(p1: String, p2: String, p3: String?, p4: String?) { forwardChapterItemClick(p1, p2, p3, p4) }
}
