/*
 * Binds text and an extra value, later calling the handler with flag true.
 */
package app.comments

internal class ConfirmReplyAction(
    private val action: (String, Boolean, String?) -> Unit,
    private val text: String,
    private val extra: String?
) {
    fun runAction() {
        action(text, true, extra)
    }
}
