/*
 * Wraps the view model's category-content load as a no-argument callback.
 */
package app.category.courses

internal class CategoryLoadRef(
    val viewModel: ElbeRelViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.loadCategoryContent()
    }
}
