/*
 * Wraps CommentController.setSort as a (CommentSort) -> Unit value. Each call forwards its
 * argument directly to the receiver.
 */
package app.videoviewer

class CommentSortAdapterAlt(private val receiver: app.videoviewer.CommentController) : (app.videoviewer.CommentSort) -> Unit {
    private fun forwardSetSort(p1: app.videoviewer.CommentSort) {
        receiver.setSort(p1)
    }
    override fun invoke(p1: app.videoviewer.CommentSort) { forwardSetSort(p1) }
}
