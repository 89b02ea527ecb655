/*
 * Function object asking the comment view model to toggle a comment's replies.
 */
package app.videoviewer

class ToggleRepliesRef(val receiver: CommentViewModel) : (String) -> Unit {
    override operator fun invoke(commentId: String) {
        receiver.toggleReplies(commentId)
    }
}
