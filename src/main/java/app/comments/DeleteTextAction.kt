package app.comments

/**
 * Passes the text captured at construction on every run.
 */
private class DeleteTextAction(
    private val action: (String) -> Unit,
    private val text: String
) {
    fun runAction() {
        action(text)
    }
}
