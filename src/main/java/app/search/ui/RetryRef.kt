package app.search.ui

/**
 * Each invocation calls retry once; nothing here guards against repeated calls.
 */
internal class RetryRef(private val viewModel: SearchViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.retry()
    }
}
