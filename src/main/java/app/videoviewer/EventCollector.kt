/*
 * Routes selected video events from a flow either to screen callbacks or to the bookmark dialog.
 * Only VideoEventSelected events act, and they act by type; any type not listed does nothing.
 * Missing parameters become empty strings. The collector holds the bookmark view model and two
 * Compose states, so SHOW_BOOKMARKS can open the dialog without going through a callback.
 */
package app.videoviewer

import androidx.compose.runtime.MutableState
import app.events.UiEvent
import app.events.VideoEventType
import kotlinx.coroutines.flow.FlowCollector

// Dispatches video events to the screen's callbacks; other events are ignored.
internal class EventCollector(private val onSelected: (String, String) -> Unit, private val onRemoved: (String) -> Unit, private val onChanged: (String, String, String) -> Unit, private val bookmarksViewModel: ChapterBookmarkViewModel, private val chapterInfo: MutableState<ChapterInfo?>, private val showBookmarksDialog: MutableState<Boolean>) : FlowCollector<UiEvent> {
    public override suspend fun emit(event: UiEvent) {
        if (event is UiEvent.VideoEventSelected) {
            when (event.type) {
                VideoEventType.SHOW_BOOKMARKS -> openChapterBookmarks(bookmarksViewModel, chapterInfo, showBookmarksDialog)
                // A missing id or title reaches the callback as an empty string, never as null.
                VideoEventType.SELECT_VIDEO -> onSelected(event.params["id"] ?: "", event.params["title"] ?: "")
                VideoEventType.REMOVE -> onRemoved(event.params["id"] ?: "")
                // The argument order is title, id, then second_id, not id first.
                VideoEventType.CHANGE -> onChanged(
                    event.params["title"] ?: "",
                    event.params["id"] ?: "",
                    event.params["second_id"] ?: ""
                )
                else -> {}
            }
        }
    }
}
