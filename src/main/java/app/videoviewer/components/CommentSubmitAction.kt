package app.videoviewer.components

import app.videoviewer.CommentModel

/**
 * Calls [action] with the comment's id, `true` and the reply's id.
 */
internal class CommentSubmitAction(
    private val action: (String?, Boolean, String?) -> Unit,
    private val comment: CommentModel,
    private val reply: CommentModel,
) : Function0<Unit> {
    /**
     * The flag is always true. The argument order (comment id, true, reply id) matches the
     * callback's (String?, Boolean, String?) shape.
     */
    fun submit() {
        val text = comment.comment.id
        val replyText = reply.comment.id
        action(text, true, replyText)
    }
    override fun invoke() = submit()
}
