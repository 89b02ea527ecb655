/*
 * A function value that forwards its text and nullable second argument to
 * CommentController.postComment.
 */
package app.videoviewer

internal class PostCommentAltRef(private val controller: CommentController) :
    (String, String?) -> Unit {
    override fun invoke(p1: String, p2: String?) {
        controller.postComment(p1, p2)
    }
}
