/*
 * Invoking it passes the stored text id to onOpen.
 */
package app.videoviewer.components

internal class OpenTextAction(
    private val onOpen: (String) -> Unit,
    private val textId: String
) : () -> Unit {

    override operator fun invoke() {
        onOpen(textId)
    }
}
