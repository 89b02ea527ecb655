/*
 * Function object asking the comment view model for more replies to a comment.
 */
package app.videoviewer

class LoadMoreRepliesRef(val receiver: CommentViewModel) : (String) -> Unit {
    override operator fun invoke(commentId: String) {
        receiver.loadMoreReplies(commentId)
    }
}
