/*
 * Holds a text id and passes it to onClick when invoked.
 */
package app.videoviewer.components

internal class ClickTextAction(
    private val onClick: (String) -> Unit,
    private val textId: String
) : () -> Unit {

    override operator fun invoke() {
        onClick(textId)
    }
}
