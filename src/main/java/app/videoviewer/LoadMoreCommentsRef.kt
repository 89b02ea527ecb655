/*
 * A no-argument function value that calls CommentController.loadMore each time it runs.
 */
package app.videoviewer

internal class LoadMoreCommentsRef(private val controller: CommentController) :
    () -> Unit {
    override fun invoke() {
        controller.loadMore()
    }
}
