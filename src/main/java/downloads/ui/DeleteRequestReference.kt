/*
 * Function object that sends a completed item to the view model's requestDelete.
 */
package downloads.ui

class DeleteRequestReference(
    private val receiver: DownloadsViewModel,
) : (DownloadListItem.CompletedItem) -> Unit {
    override fun invoke(item: DownloadListItem.CompletedItem) = receiver.requestDelete(item)
}
