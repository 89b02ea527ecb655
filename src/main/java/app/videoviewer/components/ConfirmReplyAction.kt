/*
 * Sends the reply id, the flag true and the new text to onConfirm when invoked.
 */
package app.videoviewer.components

internal class ConfirmReplyAction(
    private val onConfirm: (String, Boolean, String?) -> Unit,
    private val replyId: String,
    private val newText: String
) : () -> Unit {

    override operator fun invoke() {
        onConfirm(replyId, true, newText)
    }
}
