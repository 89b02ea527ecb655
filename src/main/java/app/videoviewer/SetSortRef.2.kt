package app.videoviewer

class SetSortRef(private val target: CommentViewModel) {
    /**
     * The chosen sort goes straight to the view model, unchanged.
     */
    fun callTarget(sort: CommentSort) {
        target.setSort(sort)
    }
}
