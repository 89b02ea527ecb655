package app.search.ui

/**
 * Forwards the chosen sort to setSort without comparing it to any current value.
 */
internal class SetSortRef(private val viewModel: SearchViewModel) : (SearchSort) -> Unit {
    override fun invoke(sort: SearchSort) {
        viewModel.setSort(sort)
    }
}
