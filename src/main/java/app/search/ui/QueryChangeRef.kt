/*
 * Forwards each new query text to the view model's onQueryChange.
 */
package app.search.ui

internal class QueryChangeRef(private val viewModel: SearchViewModel) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onQueryChange(value)
    }
}
