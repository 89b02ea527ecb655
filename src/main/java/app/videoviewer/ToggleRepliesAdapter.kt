/*
 * Exposes CommentController.toggleReplies as a (String) -> Unit value. Each invoke passes its
 * string through unchanged.
 */
package app.videoviewer

class ToggleRepliesAdapter(private val receiver: app.videoviewer.CommentController) : (String) -> Unit {
    private fun forwardToggleReplies(p1: String) {
        receiver.toggleReplies(p1)
    }
    override fun invoke(p1: String) { forwardToggleReplies(p1) }
}
