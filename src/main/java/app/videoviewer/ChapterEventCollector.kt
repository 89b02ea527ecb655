/*
 * Acts only on VideoEventSelected events: BIND calls bindState with the chapter view model and
 * both states, SELECTED passes the event's id and title to onVideoSelected, and every other event
 * or type is ignored.
 */
package app.videoviewer

import X.aA
import events.UiEvent
import events.VideoEventType
import iS.h

class ChapterEventCollector(
    private val onVideoSelected: (String, String) -> Unit,
    private val viewModel: ChapterBookmarkViewModel,
    private val tabState: aA<ChapterTab>,
    private val flagState: aA<Boolean>
) : h<UiEvent> {
    override suspend fun emit(value: UiEvent) {
        if (value is UiEvent.VideoEventSelected) {
            when (value.type) {
                VideoEventType.BIND -> bindState(viewModel, tabState, flagState)
                VideoEventType.SELECTED -> {
                    // A missing key still triggers the callback, with an empty string in its
                    // place.
                    val id = value.data["id"] ?: ""
                    val title = value.data["title"] ?: ""
                    onVideoSelected(id, title)
                }
                else -> {}
            }
        }
    }
}
