/*
 * Adapts CommentController.dislikeComment to a three-argument function value. The string, flag and
 * nullable string are passed through in order.
 */
package app.videoviewer

class DislikeCommentAdapter(private val receiver: app.videoviewer.CommentController) : (String, Boolean, String?) -> Unit {
    private fun forwardDislikeComment(p1: String, p2: Boolean, p3: String?) {
        receiver.dislikeComment(p1, p2, p3)
    }
    override fun invoke(p1: String, p2: Boolean, p3: String?) { forwardDislikeComment(p1, p2, p3) }
}
