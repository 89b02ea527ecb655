/*
 * Forwards a like, with its reply flag and optional parent id, to the comment view model.
 */
package app.videoviewer

class LikeCommentRef(val receiver: CommentViewModel) : (String, Boolean, String?) -> Unit {
    override operator fun invoke(commentId: String, isReply: Boolean, parentId: String?) {
        receiver.likeComment(commentId, isReply, parentId)
    }
}
