package app.downloads.ui

// Forwards the item to the click callback.
internal class ItemClickAction(
    private val onItemClick: (DownloadListItem.CompletedItem) -> Unit,
    private val item: DownloadListItem.CompletedItem,
) : () -> Unit {
    /**
     * Lets a no-argument click handler carry the item it was built with.
     */
    override fun invoke() = dispatchItem()

    fun dispatchItem() {
        onItemClick(item)
    }
}
