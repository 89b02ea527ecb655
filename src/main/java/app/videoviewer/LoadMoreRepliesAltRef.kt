/*
 * Function object handing a comment id to loadMoreReplies on the view model.
 */
package app.videoviewer

class LoadMoreRepliesAltRef(val receiver: CommentViewModel) : (String) -> Unit {
    override operator fun invoke(commentId: String) {
        receiver.loadMoreReplies(commentId)
    }
}
