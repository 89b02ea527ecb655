/*
 * Passes a comment id to loadMoreReplies on the held comment view model.
 */
package app.videoviewer

class LoadMoreRepliesRefAlt(private val target: CommentViewModel) {
    fun callTarget(commentId: String) {
        target.loadMoreReplies(commentId)
    }
}
