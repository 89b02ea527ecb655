package app.search.ui

/**
 * Gives clearFilters the no-argument callback shape, bound to one view model.
 */
internal class ClearTypesRef(private val viewModel: SearchViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearFilters()
    }
}
