/*
 * Wraps CommentViewModel.loadMore as a no-argument function called on each invoke.
 */
package app.videoviewer

class LoadMoreAction(private val receiver: CommentViewModel) : () -> kotlin.Unit {
    override fun invoke() {
        this.callLoadMore()
    }

    fun callLoadMore() = receiver.loadMore()
}
