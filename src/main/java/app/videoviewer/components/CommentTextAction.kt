/*
 * Binds a comment to a callback, so invoking with no arguments passes that comment's id.
 */
package app.videoviewer.components

import app.videoviewer.CommentModel

internal class CommentTextAction(
    private val action: (String?) -> Unit,
    private val comment: CommentModel,
) : Function0<Unit> {
    fun run() {
        action(comment.comment.id)
    }
    override fun invoke() = run()
}
