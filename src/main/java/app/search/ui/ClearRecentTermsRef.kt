package app.search.ui

/**
 * Offers clearRecentTerms as a no-argument callback bound to one view model.
 */
internal class ClearRecentTermsRef(private val viewModel: SearchViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearRecentTerms()
    }
}
