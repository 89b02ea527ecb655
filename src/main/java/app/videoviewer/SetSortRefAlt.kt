/*
 * Passes the chosen comment sort straight to setSort on the comment view model.
 */
package app.videoviewer

class SetSortRefAlt(private val target: CommentViewModel) {
    fun callTarget(sort: CommentSort) {
        target.setSort(sort)
    }
}
