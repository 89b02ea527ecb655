/*
 * Calls the handler with the bound text, flag false and null extra.
 */
package app.comments

internal class HideCommentAction(
    private val action: (String, Boolean, String?) -> Unit,
    private val text: String
) {
    fun runAction() {
        action(text, false, null)
    }
}
