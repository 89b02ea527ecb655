/*
 * Forwards an item's id, title, nullable type and nullable extra unchanged to the view model's
 * click handler.
 */
package app.ui.coursedetails

class ItemClickRef(
    private val viewModel: AppColors
) : Function4<String, String, String?, String?, Unit> {
  override fun invoke(
    itemId: String,
    itemTitle: String,
    itemType: String?,
    itemExtra: String?,
  ): Unit = viewModel.onItemClick(itemId, itemTitle, itemType, itemExtra)
}
