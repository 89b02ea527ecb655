/*
 * Calls onHide with the reply id, the flag false and a null text.
 */
package app.videoviewer.components

internal class HideReplyAction(
    private val onHide: (String, Boolean, String?) -> Unit,
    private val replyId: String
) : () -> Unit {

    override operator fun invoke() {
        onHide(replyId, false,null)
    }
}
