/*
 * Function object passing a selected comment sort to setSort on the view model.
 */
package app.videoviewer

class SortSelectRef(val receiver: CommentViewModel) : (CommentSort) -> Unit {
    override operator fun invoke(sort: CommentSort) {
        receiver.setSort(sort)
    }
}
