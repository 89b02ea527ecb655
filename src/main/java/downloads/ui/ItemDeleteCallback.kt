package downloads.ui

/**
 * Invokes the delete request handler for a fixed completed item.
 */
class ItemDeleteCallback(
    private val onRequestDelete: (DownloadListItem.CompletedItem) -> Unit,
    private val item: DownloadListItem.CompletedItem,
) : () -> Unit {
    /**
     * The item is fixed at construction, so a different item needs a new instance.
     */
    override fun invoke() = onRequestDelete(item)
}
