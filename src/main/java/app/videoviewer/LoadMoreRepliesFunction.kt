/*
 * Forwards a request for more replies under one comment id to CommentViewModel.
 */
package app.videoviewer

class LoadMoreRepliesFunction(
    private val viewModel: CommentViewModel,
) {
    fun loadMoreReplies2(commentId: String) {
        viewModel.loadMoreReplies(commentId)
    }
}
