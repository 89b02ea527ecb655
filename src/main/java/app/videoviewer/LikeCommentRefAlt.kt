/*
 * Forwards like requests for a comment to the comment view model with the arguments unchanged.
 */
package app.videoviewer

class LikeCommentRefAlt(private val target: CommentViewModel) {
    fun callTarget(commentId: String, isLiked: Boolean, parentId: String?) {
        target.likeComment(commentId, isLiked, parentId)
    }
}
