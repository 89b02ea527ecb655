/*
 * Adapts a four-argument callback to ChapterVideosViewModel.onChapterItemClick, passing id, title,
 * type and label unchanged.
 */
package app.videoviewer

private class ChapterItemClickRef(private val target: ChapterVideosViewModel) : (String, String, String?, String?) -> Unit {
    override fun invoke(id: String, title: String, type: String?, label: String?) { target.onChapterItemClick(id, title, type, label) }
}
