/*
 * Turns CommentController.dislikeComment into a function value. Each invoke hands its three
 * arguments, in order and untouched, to the receiver.
 */
package app.videoviewer

class DislikeCommentAdapterAlt(private val receiver: app.videoviewer.CommentController) : (String, Boolean, String?) -> Unit {
    private fun forwardDislikeComment(p1: String, p2: Boolean, p3: String?) {
        receiver.dislikeComment(p1, p2, p3)
    }
    override fun invoke(p1: String, p2: Boolean, p3: String?) { forwardDislikeComment(p1, p2, p3) }
}
