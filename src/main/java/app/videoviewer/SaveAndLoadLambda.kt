/*
 * When the videos view model reports a current video id, calls loadComments and then loadBookmarks
 * with it; a null id triggers neither.
 */
package app.videoviewer

private class SaveAndLoadLambda(
    private val videos: ChapterVideosViewModel,
    private val comments: CommentViewModel,
    private val bookmarks: ChapterBookmarkViewModel
) {
    suspend fun launchSaveAndLoad(scope: kotlinx.coroutines.CoroutineScope) {
        videos.currentVideoId()?.let {
            comments.loadComments(it)
            bookmarks.loadBookmarks(it)
        }
    }
}
