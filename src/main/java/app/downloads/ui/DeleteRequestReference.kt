/*
 * Wraps the view model's requestDelete as a function value, so callers can pass it as a delete
 * callback.
 */
package app.downloads.ui

internal class DeleteRequestReference(
    private val viewModel: TestTakingViewModel,
) : (DownloadListItem.CompletedItem) -> Unit {

    fun forwardDeleteRequest(item: DownloadListItem.CompletedItem) {
        viewModel.requestDelete(item)
    }

    override fun invoke(p1: DownloadListItem.CompletedItem) {
        forwardDeleteRequest(p1)
    }
}
