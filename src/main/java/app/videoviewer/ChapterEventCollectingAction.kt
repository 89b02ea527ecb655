/*
 * Connects the view model's chapter event stream to the screen by collecting it with a
 * ChapterEventCollector built from the selection callback, the bookmark view model and two Compose
 * states.
 */
package app.videoviewer

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class ChapterEventCollectingAction(
    private val viewModel: OfflineVideoViewModel,
    private val onChapterSelected: (String, String) -> Unit,
    private val bookmarkViewModel: ChapterBookmarkViewModel,
    private val tabState: MutableState<ChapterBookmarkTab>,
    private val isEditing: MutableState<Boolean>
) {

    suspend fun runSuspend(scope: CoroutineScope) {
        // Collecting suspends, so this call holds its coroutine until the stream ends or is
        // cancelled; the scope argument is not used.
        viewModel.chapterEvents.collect(
            ChapterEventCollector(onChapterSelected, bookmarkViewModel, tabState, isEditing)
        )
    }
}
