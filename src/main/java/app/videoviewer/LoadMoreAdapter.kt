/*
 * Exposes CommentController.loadMore as a no-argument function value that forwards every call.
 */
package app.videoviewer

class LoadMoreAdapter(private val receiver: app.videoviewer.CommentController) : () -> Unit {
    private fun forwardLoadMore() {
        receiver.loadMore()
    }
    override fun invoke() { forwardLoadMore() }
}
