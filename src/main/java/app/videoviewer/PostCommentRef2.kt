/*
 * Posts comment text, with an optional parent id, through the comment view model.
 */
package app.videoviewer

class PostCommentRef2(val receiver: CommentViewModel) : (String, String?) -> Unit {
    override operator fun invoke(text: String, parentId: String?) {
        receiver.postComment(text, parentId)
    }
}
