/*
 * A function value that hands the chosen CommentSort to CommentController.setSort.
 */
package app.videoviewer

internal class SetSortAltRef(private val controller: CommentController) :
    (CommentSort) -> Unit {
    override fun invoke(p1: CommentSort) {
        controller.setSort(p1)
    }
}
