/*
 * Forwards a dislike, with its reply flag and optional parent id, to the comment view model.
 */
package app.videoviewer

class DislikeCommentRef(val receiver: CommentViewModel) : (String, Boolean, String?) -> Unit {
    override operator fun invoke(commentId: String, isReply: Boolean, parentId: String?) {
        receiver.dislikeComment(commentId, isReply, parentId)
    }
}
