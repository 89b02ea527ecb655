package app.videoviewer

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Collects the handler's events for as long as the calling scope is active.
internal fun collectEventsJob(handler: VideoSelectionHandler, onSelected: (String, String) -> Unit, onRemoved: (String) -> Unit, onChanged: (String, String, String) -> Unit, bookmarksViewModel: ChapterBookmarkViewModel, chapterInfo: MutableState<ChapterInfo?>, showBookmarksDialog: MutableState<Boolean>): suspend CoroutineScope.() -> Unit = {
    handler.events.collect(EventCollector(onSelected, onRemoved, onChanged, bookmarksViewModel, chapterInfo, showBookmarksDialog))
}
