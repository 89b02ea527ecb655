/*
 * Exposes CommentController.setSort as a (CommentSort) -> Unit value. Each invoke forwards its
 * single argument unchanged.
 */
package app.videoviewer

class CommentSortAdapter(private val receiver: app.videoviewer.CommentController) : (app.videoviewer.CommentSort) -> Unit {
    private fun forwardSetSort(p1: app.videoviewer.CommentSort) {
        receiver.setSort(p1)
    }
    override fun invoke(p1: app.videoviewer.CommentSort) { forwardSetSort(p1) }
}
