/*
 * Adapts the view model's category-content loading into a plain () -> Unit callback.
 */
package app.category.courses

class CategoryReloadRef(
    val viewModel: ElbeRelViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.loadCategoryContent()
    }
}
