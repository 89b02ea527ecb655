package app.search.ui

/**
 * Offers clearRecentSearches as a no-argument callback bound to one view model.
 */
internal class ClearRecentTermsRef(private val viewModel: SearchViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearRecentSearches()
    }
}
