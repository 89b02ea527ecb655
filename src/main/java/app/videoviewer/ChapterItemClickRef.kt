/*
 * Exposes OfflineVideoViewModel.onChapterItemClick as a four-argument function value, passing the
 * arguments through unchanged and in order.
 */
package app.videoviewer

internal class ChapterItemClickRef(private val viewModel: OfflineVideoViewModel) :
    (String, String, String?, String?) -> Unit {
    override fun invoke(p1: String, p2: String, p3: String?, p4: String?) {
        viewModel.onChapterItemClick(p1, p2, p3, p4)
    }
}
