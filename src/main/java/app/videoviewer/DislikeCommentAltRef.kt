/*
 * Function object sending a dislike, its reply flag and optional parent id to dislikeComment.
 */
package app.videoviewer

class DislikeCommentAltRef(val receiver: CommentViewModel) : (String, Boolean, String?) -> Unit {
    override operator fun invoke(commentId: String, isReply: Boolean, parentId: String?) {
        receiver.dislikeComment(commentId, isReply, parentId)
    }
}
