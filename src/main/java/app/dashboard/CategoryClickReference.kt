/*
 * Passes a category click's id and name straight to the view model.
 */
package app.dashboard

class CategoryClickReference(
    private val viewModel: ChapterBookmarkViewModel
) {
    fun forwardCategoryClick(id: String, name: String) {
        viewModel.onCategoryClick(id, name)
    }
}
