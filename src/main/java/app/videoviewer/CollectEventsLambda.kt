/*
 * Collects the viewer's UI event stream and sends each VideoEventSelected event to a handler
 * chosen by its type. Bookmark syncing calls syncBookmarks with the bookmark view model and the
 * shared selectedChapter and dialogShown states. Chapter and video selection read their values
 * from the event's params map and pass them to the callbacks. All other event classes and types
 * are dropped.
 */
package app.videoviewer

import androidx.compose.runtime.MutableState
import app.events.UiEvent
import app.events.VideoEventType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class CollectEventsLambda(
    private val viewModel: VideoViewerViewModel,
    private val onChapterSelected: (String, String, String) -> Unit,
    private val onVideoSelected: (String) -> Unit,
    private val chapterBookmarkViewModel: ChapterBookmarkViewModel,
    private val selectedChapter: MutableState<ChapterInfo?>,
    private val dialogShown: MutableState<Boolean>,
) {
    suspend fun runCoroutine(scope: CoroutineScope) {
        // collect suspends this coroutine for as long as the flow emits, so it returns only when
        // the flow completes or the coroutine is cancelled.
        viewModel.events().collect(object : FlowCollector<UiEvent> {
            override suspend fun emit(event: UiEvent) {
                val e = event
                if (e is UiEvent.VideoEventSelected) {
                    when (e.type) {
                        VideoEventType.SYNC_BOOKMARKS -> {
                            syncBookmarks(
                                chapterBookmarkViewModel = chapterBookmarkViewModel,
                                selectedChapter = selectedChapter,
                                dialogShown = dialogShown
                            )
                        }
                        VideoEventType.CHAPTER_SELECTED -> {
                            // A missing key becomes an empty string. For example, params holding
                            // only id "c1" calls onChapterSelected("c1", "", ""). A non-null value
                            // of another type makes the cast throw.
                            val chId = e.params["id"] as String? ?: ""
                            val title = e.params["title"] as String? ?: ""
                            val typ = e.params["type"] as String? ?: ""
                            onChapterSelected(chId, title, typ)
                        }
                        VideoEventType.VIDEO_SELECTED -> {
                            // Only the id is read here, and a missing id is passed on as an empty
                            // string.
                            val vid = e.params["id"] as String? ?: ""
                            onVideoSelected(vid)
                        }
                        else -> {}
                    }
                }
            }
        })
    }
}
