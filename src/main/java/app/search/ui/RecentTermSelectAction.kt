/*
 * Binds one recent term so a tap applies it through applyRecentSearch.
 */
package app.search.ui

internal class RecentTermSelectAction(
    private val viewModel: SearchViewModel,
    private val term: String,
) : () -> Unit {
    override fun invoke() {
        viewModel.applyRecentSearch(term)
    }
}
