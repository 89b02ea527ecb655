/*
 * Binds a three-argument callback to two comments, so invoking it with no arguments passes the
 * first comment's id, true and the second's id.
 */
package app.videoviewer.components

import app.videoviewer.CommentModel

internal class CommentEditAction(
    private val action: (String?, Boolean, String?) -> Unit,
    private val comment: CommentModel,
    private val reply: CommentModel,
) : Function0<Unit> {
    fun edit() {
        val text = comment.comment.id
        val replyText = reply.comment.id
        action(text, true, replyText)
    }
    override fun invoke() = edit()
}
