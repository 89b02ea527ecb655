/*
 * Passes the comment id, the flag true and the new text to onConfirm when invoked.
 */
package app.videoviewer.components

internal class ConfirmCommentAction(
    private val onConfirm: (String, Boolean, String?) -> Unit,
    private val commentId: String,
    private val newText: String
) : () -> Unit {

    override operator fun invoke() {
        onConfirm(commentId, true, newText)
    }
}
