/*
 * Turns CommentController.likeComment into a function value. Each invoke hands its three
 * arguments, in order and untouched, to the receiver.
 */
package app.videoviewer

class LikeCommentAdapterAlt(private val receiver: app.videoviewer.CommentController) : (String, Boolean, String?) -> Unit {
    private fun forwardLikeComment(p1: String, p2: Boolean, p3: String?) {
        receiver.likeComment(p1, p2, p3)
    }
    override fun invoke(p1: String, p2: Boolean, p3: String?) { forwardLikeComment(p1, p2, p3) }
}
