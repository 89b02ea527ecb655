/*
 * Function object handing a comment id to toggleReplies on the comment view model.
 */
package app.videoviewer

class ToggleRepliesAltRef(val receiver: CommentViewModel) : (String) -> Unit {
    override operator fun invoke(commentId: String) {
        receiver.toggleReplies(commentId)
    }
}
