/*
 * Routes the offline view model's events into a ChapterEventCollector built from this scope's
 * callback and states, so selections and bind requests reach the chapter view model.
 */
package app.videoviewer

import X.aA

class CollectChapterEventsScope(
    private val viewModel: OfflineVideoViewModel,
    private val onVideoSelected: (String, String) -> Unit,
    private val chapterViewModel: ChapterBookmarkViewModel,
    private val tabState: aA<ChapterTab>,
    private val flagState: aA<Boolean>
) {
    /**
     * Suspend function, so it must be called from a coroutine.
     */
    suspend fun launch() {
        viewModel.events().collect(
            ChapterEventCollector(
                onVideoSelected = onVideoSelected,
                viewModel = chapterViewModel,
                tabState = tabState,
                flagState = flagState
            )
        )
    }
}
