/*
 * Binds one comment to a click callback, so invoking it takes no arguments.
 */
package app.videoviewer.components

import app.videoviewer.CommentModel

internal class ClickCommentAction(
    private val onClick: (CommentModel) -> Unit,
    private val comment: CommentModel
) : () -> Unit {

    override operator fun invoke() {
        onClick(comment)
    }
}
