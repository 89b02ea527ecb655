package downloads.ui

/**
 * Invokes the item click handler for a fixed completed item.
 */
class ItemClickCallback(
    private val onItemClick: (DownloadListItem.CompletedItem) -> Unit,
    private val item: DownloadListItem.CompletedItem,
) : () -> Unit {
    /**
     * The item is fixed at construction, so a different item needs a new instance.
     */
    override fun invoke() = onItemClick(item)
}
