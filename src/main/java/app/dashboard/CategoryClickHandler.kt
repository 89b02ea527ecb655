/*
 * Passes a row id and type straight to ChapterBookmarkViewModel.onCategoryClick, keeping their
 * order.
 */
package app.dashboard

internal class CategoryClickHandler(
    private val viewModel: ChapterBookmarkViewModel
) : ((String, String) -> Unit) {

    fun categoryClicked(rowId: String, type: String) {
        viewModel.onCategoryClick(rowId, type)
    }

    override fun invoke(rowId: String, type: String) = categoryClicked(rowId, type)
}
