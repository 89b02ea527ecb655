package app.downloads.ui

// Forwards the item to the view model's onItemClick.
internal class ItemClickReference(
    private val viewModel: TestTakingViewModel,
) : (DownloadListItem.CompletedItem) -> Unit {
    fun forwardItemClick(item: DownloadListItem.CompletedItem) {
        viewModel.onItemClick(item)
    }

    /**
     * Lets viewModel.onItemClick be passed wherever an item callback is expected.
     */
    override fun invoke(item: DownloadListItem.CompletedItem) {
        forwardItemClick(item)
    }
}
