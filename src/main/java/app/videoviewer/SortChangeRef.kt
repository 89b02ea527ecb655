/*
 * Function object applying a chosen comment sort to the comment view model.
 */
package app.videoviewer

class SortChangeRef(val receiver: CommentViewModel) : (CommentSort) -> Unit {
    override operator fun invoke(sort: CommentSort) {
        receiver.setSort(sort)
    }
}
