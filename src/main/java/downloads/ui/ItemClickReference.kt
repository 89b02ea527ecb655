package downloads.ui

/**
 * Delegates to [DownloadsViewModel.onItemClick] on the given receiver.
 */
class ItemClickReference(
    private val receiver: DownloadsViewModel,
) : (DownloadListItem.CompletedItem) -> Unit {
    /**
     * Each call forwards the item unchanged to the fixed receiver.
     */
    override fun invoke(item: DownloadListItem.CompletedItem) = receiver.onItemClick(item)
}
