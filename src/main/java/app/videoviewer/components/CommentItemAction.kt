/*
 * Binds a comment to a callback, so invoking with no arguments hands that comment over.
 */
package app.videoviewer.components

import app.videoviewer.CommentModel

internal class CommentItemAction(
    private val action: (CommentModel) -> Unit,
    private val comment: CommentModel,
) : Function0<Unit> {
    fun run() {
        action(comment)
    }
    override fun invoke() = run()
}
