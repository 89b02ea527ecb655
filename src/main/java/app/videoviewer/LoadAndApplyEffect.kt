/*
 * Effect body that loads comments and bookmarks for the currently selected video.
 */
package app.videoviewer

import kotlinx.coroutines.CoroutineScope

class LoadAndApplyEffect(
    val videoSelection: VideoSelectionHandler,
    val commentViewModel: CommentViewModel,
    val bookmarkViewModel: ChapterBookmarkViewModel
) {
    suspend fun CoroutineScope.runInScope() {
        val videoId = videoSelection.selectedVideoId()
        // With no selected video nothing is loaded; otherwise comments load before bookmarks.
        videoId?.run {
            commentViewModel.loadComments(this)
            bookmarkViewModel.loadBookmarks(this)
        }
    }
}
