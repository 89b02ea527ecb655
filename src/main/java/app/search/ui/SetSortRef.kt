package app.search.ui

/**
 * Forwards the chosen sort to selectSort without comparing it to any current value.
 */
internal class SetSortRef(private val viewModel: SearchViewModel) : (SearchSort) -> Unit {
    override fun invoke(sort: SearchSort) {
        viewModel.selectSort(sort)
    }
}
