/*
 * Holds one comment and hands it to onOpen each time it is invoked.
 */
package app.videoviewer.components

import app.videoviewer.CommentModel

internal class OpenCommentAction(
    private val onOpen: (CommentModel) -> Unit,
    private val comment: CommentModel
) : () -> Unit {

    override operator fun invoke() {
        onOpen(comment)
    }
}
