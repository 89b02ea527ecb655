/*
 * Adapts the view model's clearQuery into a no-argument callback.
 */
package app.search.ui

internal class ClearQueryRef(private val viewModel: SearchViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearQuery()
    }
}
