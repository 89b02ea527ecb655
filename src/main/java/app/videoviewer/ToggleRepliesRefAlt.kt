/*
 * Forwards a comment id unchanged to toggleReplies on the held comment view model.
 */
package app.videoviewer

class ToggleRepliesRefAlt(private val target: CommentViewModel) {
    fun callTarget(commentId: String) {
        target.toggleReplies(commentId)
    }
}
