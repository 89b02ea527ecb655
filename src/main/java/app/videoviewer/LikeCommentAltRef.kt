/*
 * Function object sending a like, its reply flag and optional parent id to likeComment.
 */
package app.videoviewer

class LikeCommentAltRef(val receiver: CommentViewModel) : (String, Boolean, String?) -> Unit {
    override operator fun invoke(commentId: String, isReply: Boolean, parentId: String?) {
        receiver.likeComment(commentId, isReply, parentId)
    }
}
