/*
 * Forwards a request to load more comments to CommentViewModel, with no arguments.
 */
package app.videoviewer

class LoadMoreFunction(
    private val viewModel: CommentViewModel,
) {
    fun loadMore3() {
        viewModel.loadMore()
    }
}
