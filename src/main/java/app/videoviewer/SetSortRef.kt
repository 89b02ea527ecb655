/*
 * Passes a CommentSort to CommentController.setSort, whether it is called as a function or through
 * callTarget.
 */
package app.videoviewer

internal class SetSortRef(private val controller: CommentController) :
    (CommentSort) -> Unit {
    override fun invoke(p1: CommentSort) {
        controller.setSort(p1)
    }

    fun callTarget(sort: CommentSort) {
        controller.setSort(sort)
    }
}
