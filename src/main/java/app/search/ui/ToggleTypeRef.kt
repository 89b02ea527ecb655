package app.search.ui

/**
 * Passes the model string straight to toggleType without checking it here.
 */
internal class ToggleTypeRef(private val viewModel: SearchViewModel) : (String) -> Unit {
    override fun invoke(model: String) {
        viewModel.toggleType(model)
    }
}
