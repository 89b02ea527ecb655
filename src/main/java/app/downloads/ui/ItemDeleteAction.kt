/*
 * Binds one item to a delete callback as a no-argument function that calls onDelete with that
 * item.
 */
package app.downloads.ui

internal class ItemDeleteAction(
    private val onDelete: (DownloadListItem.CompletedItem) -> Unit,
    private val item: DownloadListItem.CompletedItem,
) : () -> Unit {

    fun dispatchItem() {
        onDelete(item)
    }

    override fun invoke() {
        dispatchItem()
    }
}
