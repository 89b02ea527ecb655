/*
 * When the view model has a pending report id, tells both the comment and bookmark view models
 * that this report has started.
 */
package app.videoviewer

import kotlinx.coroutines.CoroutineScope

internal class ReportStateAction(
    private val viewModel: OfflineVideoViewModel,
    private val commentViewModel: CommentViewModel,
    private val bookmarkViewModel: ChapterBookmarkViewModel
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        // A null id calls neither view model; otherwise the comment view model is notified before
        // the bookmark one.
        viewModel.pendingReportId
            .takeIf { targetId -> targetId != null }
            ?.let { targetId ->
                val tid = targetId!!
                commentViewModel.onReportStarted(tid)
                bookmarkViewModel.onReportStarted(tid)
            }
    }
}
