package app.search.ui

/**
 * Passes the model string straight to toggleTypeFilter without checking it here.
 */
internal class ToggleTypeRef(private val viewModel: SearchViewModel) : (String) -> Unit {
    override fun invoke(model: String) {
        viewModel.toggleTypeFilter(model)
    }
}
