/*
 * Wraps ChapterBookmarkViewModel.load as a suspend function of a CoroutineScope; the scope
 * argument is never used.
 */
package app.dashboard

import kotlinx.coroutines.CoroutineScope

internal class StartSuspendAction(
    private val viewModel: ChapterBookmarkViewModel
) : (suspend (CoroutineScope) -> Unit) {

    suspend fun runSuspend(scope: CoroutineScope) {
        viewModel.load()
    }

    override suspend fun invoke(scope: CoroutineScope) = runSuspend(scope)
}
