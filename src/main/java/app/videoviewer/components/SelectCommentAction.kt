/*
 * Captures a comment so onSelect can be called later with no arguments.
 */
package app.videoviewer.components

import app.videoviewer.CommentModel

internal class SelectCommentAction(
    private val onSelect: (CommentModel) -> Unit,
    private val comment: CommentModel
) : () -> Unit {

    override operator fun invoke() {
        onSelect(comment)
    }
}
