/*
 * Collects the chapter view model's event flow and routes payload events by kind: opening an item
 * calls onOpen with its id, title and type, a bookmark update resyncs the bookmark view model with
 * the tab and flag states, and selecting an item calls onSelect with its id. Other events and
 * kinds are ignored, and the call suspends until the flow ends.
 */
package app.videoviewer

import events.ChapterEvent
import events.ChapterEventKind

class ObserveEventsLambda(
    private val viewModel: ChapterVideosViewModel,
    private val onOpen: (String, String, String) -> Unit,
    private val onSelect: (String) -> Unit,
    private val bookmarkViewModel: ChapterBookmarkViewModel,
    private val tabState: androidx.compose.runtime.MutableState<app.videoviewer.ChapterBookmarkTab>,
    private val flagState: androidx.compose.runtime.MutableState<Boolean>
) {
    suspend fun launchCollection(scope: kotlinx.coroutines.CoroutineScope) {
        viewModel.eventFlow.collect(object : kotlinx.coroutines.flow.FlowCollector<ChapterEvent> {
            override suspend fun emit(value: ChapterEvent) {
                when (value) {
                    is ChapterEvent.ChapterEventPayload -> {
                        when (value.kind) {
                            ChapterEventKind.OPEN_ITEM -> {
                                // Missing or null entries become empty strings, so callbacks
                                // always get non-null values; a non-String value fails the cast
                                // and throws.
                                val cvId = (value.data["id"] as String?) ?: ""
                                val title = (value.data["title"] as String?) ?: ""
                                val type = (value.data["type"] as String?) ?: ""
                                onOpen(cvId, title, type)
                            }
                            ChapterEventKind.BOOKMARK_UPDATE -> {
                                syncBookmarkState(bookmarkViewModel, tabState, flagState)
                            }
                            ChapterEventKind.SELECT_ITEM -> {
                                val cvId = (value.data["id"] as String?) ?: ""
                                onSelect(cvId)
                            }
                            else -> {}
                        }
                    }
                    else -> {}
                }
            }
        })
    }
}
