package app.search.ui

/**
 * Each invocation calls retrySearch once; nothing here guards against repeated calls.
 */
internal class RetryRef(private val viewModel: SearchViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.retrySearch()
    }
}
