/*
 * Exposes CommentController.loadMoreReplies as a (String) -> Unit value. Each invoke passes its
 * string through unchanged.
 */
package app.videoviewer

class LoadMoreRepliesAdapter(private val receiver: app.videoviewer.CommentController) : (String) -> Unit {
    private fun forwardLoadMoreReplies(p1: String) {
        receiver.loadMoreReplies(p1)
    }
    override fun invoke(p1: String) { forwardLoadMoreReplies(p1) }
}
