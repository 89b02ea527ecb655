/*
 * Reads the selected id from VideoViewerViewModel. When the id is not null, selects it in the
 * comment view model and then in the bookmark view model. A null id leaves both view models
 * untouched.
 */
package app.videoviewer

import kotlinx.coroutines.CoroutineScope

class ApplySelectedValueLambda(
    private val viewModel: VideoViewerViewModel,
    private val commentViewModel: CommentViewModel,
    private val chapterBookmarkViewModel: ChapterBookmarkViewModel,
) {
    suspend fun runCoroutine(scope: CoroutineScope) {
        viewModel.selectedId()?.let {
            commentViewModel.select(it)
            chapterBookmarkViewModel.select(it)
        }
    }
}
