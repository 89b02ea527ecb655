/*
 * Zero-argument function object that asks the comment view model to load more.
 */
package app.videoviewer

class LoadMoreRef2(val receiver: CommentViewModel) : () -> Unit {
    override operator fun invoke() {
        receiver.loadMore()
    }
}
