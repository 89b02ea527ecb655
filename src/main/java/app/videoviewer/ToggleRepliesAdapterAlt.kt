/*
 * Wraps CommentController.toggleReplies as a one-string function value. Each call forwards its
 * argument directly to the receiver.
 */
package app.videoviewer

class ToggleRepliesAdapterAlt(private val receiver: app.videoviewer.CommentController) : (String) -> Unit {
    private fun forwardToggleReplies(p1: String) {
        receiver.toggleReplies(p1)
    }
    override fun invoke(p1: String) { forwardToggleReplies(p1) }
}
