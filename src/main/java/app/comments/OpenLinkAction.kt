/*
 * Keeps one link string and passes it to the handler when run.
 */
package app.comments

internal class OpenLinkAction(
    private val action: (String) -> Unit,
    private val link: String
) {

    fun runAction() {
        action(link)
    }

}
