/*
 * Suspend effect that reads a pending submission from the video view model and hands it to two
 * other view models.
 */
package app.videoviewer

import kotlinx.coroutines.CoroutineScope

class SubmitIfPresentEffect(
    private val viewModel: SolutionVideoViewModel,
    private val commentViewModel: CommentViewModel,
    private val bookmarkViewModel: ChapterBookmarkViewModel
) {
    suspend fun invokeInScope(scope: CoroutineScope) {
        val text = viewModel.pendingSubmission()
        // With no pending text nothing is sent; otherwise the comment model receives it before the
        // bookmark model.
        if (text != null) {
            commentViewModel.submitAnswer(text)
            bookmarkViewModel.submit(text)
        }
    }
}
