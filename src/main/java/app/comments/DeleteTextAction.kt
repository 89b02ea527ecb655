/*
 * Binds one string so runAction can pass it to the handler.
 */
package app.comments

internal class DeleteTextAction(
    private val action: (String) -> Unit,
    private val text: String
) {
    fun runAction() {
        action(text)
    }
}
