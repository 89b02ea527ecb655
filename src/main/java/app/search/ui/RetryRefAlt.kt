package app.search.ui

/**
 * Each call triggers retrySearch once; repeated invocations are not collapsed here.
 */
internal class RetryRefAlt(private val viewModel: SearchViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.retrySearch()
    }
}
