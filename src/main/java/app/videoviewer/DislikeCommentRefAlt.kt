/*
 * Holds a comment view model and passes dislike requests to it with the arguments unchanged.
 */
package app.videoviewer

class DislikeCommentRefAlt(private val target: CommentViewModel) {
    fun callTarget(commentId: String, isLiked: Boolean, parentId: String?) {
        target.dislikeComment(commentId, isLiked, parentId)
    }
}
