/*
 * Calls onHide with the comment id, the flag false and no text.
 */
package app.videoviewer.components

internal class HideCommentAction(
    private val onHide: (String, Boolean, String?) -> Unit,
    private val commentId: String
) : () -> Unit {

    override operator fun invoke() {
        onHide(commentId, false,null)
    }
}
