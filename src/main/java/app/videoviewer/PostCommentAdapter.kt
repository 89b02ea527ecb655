/*
 * Adapts CommentController.postComment to a (String, String?) -> Unit value. Both arguments are
 * forwarded in order, and a null second argument is passed on as null.
 */
package app.videoviewer

class PostCommentAdapter(private val receiver: app.videoviewer.CommentController) : (String, String?) -> Unit {
    private fun forwardPostComment(p1: String, p2: String?) {
        receiver.postComment(p1, p2)
    }
    override fun invoke(p1: String, p2: String?) { forwardPostComment(p1, p2) }
}
