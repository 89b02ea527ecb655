/*
 * Routes chapter events from the solution video view model to UI callbacks. runEffect collects the
 * events flow and hands each event to a private collector. That collector maps the event kind
 * either to one of the selection callbacks or to closeSheet with the bookmark view model, tab and
 * flag state. The call suspends its coroutine until the flow completes or the coroutine is
 * cancelled.
 */
package app.videoviewer

import events.ChapterEvent
import events.ChapterEventKind
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

class AnswerEventsEffect(
    private val viewModel: SolutionVideoViewModel,
    private val onItemSelected: (String, String) -> Unit,
    private val onIdSelected: (String) -> Unit,
    private val onPairSelected: (String, String, String) -> Unit,
    private val bookmarkViewModel: ChapterBookmarkViewModel,
    private val tab: MutableState<ChapterBookmarkTab>,
    private val flag: MutableState<Boolean>
) {
    suspend fun runEffect() {

        viewModel.events().collect(
            ChapterEventCollector(
                onItemSelected,
                onIdSelected,
                onPairSelected,
                bookmarkViewModel,
                tab,
                flag
            )
        )
    }

    /**
     * Flow collection is sequential, so each event is fully handled inside emit before the next
     * one is delivered.
     */
    private class ChapterEventCollector(
        private val onItemSelected: (String, String) -> Unit,
        private val onIdSelected: (String) -> Unit,
        private val onPairSelected: (String, String, String) -> Unit,
        private val bookmarkViewModel: ChapterBookmarkViewModel,
        private val tab: MutableState<ChapterBookmarkTab>,
        private val flag: MutableState<Boolean>
    ) : FlowCollector<ChapterEvent> {
        override suspend fun emit(value: ChapterEvent) {
            handleEvent(value)
        }

        private fun handleEvent(event: ChapterEvent) {
            // Only payload events carry a data map; any other event subtype is dropped.
            if (event !is ChapterEvent.ChapterEventPayload) return
            val data = event.data
            // Kinds not listed here fall into the empty else branch and are ignored.
            when (event.kind) {
                // A missing key becomes an empty string, never null; a payload with only id "7"
                // calls onItemSelected("7", "").
                ChapterEventKind.SELECT_ITEM -> onItemSelected(data["id"] ?: "", data["title"] ?: "")
                ChapterEventKind.SELECT_ID -> onIdSelected(data["id"] ?: "")
                // Arguments go title, id, second_id, unlike SELECT_ITEM's id-then-title order.
                ChapterEventKind.SELECT_PAIR -> onPairSelected(
                    data["title"] ?: "",
                    data["id"] ?: "",
                    data["second_id"] ?: ""
                )

                ChapterEventKind.CLOSE -> closeSheet(
                    bookmarkViewModel,
                    tab,
                    flag
                )

                else -> {}
            }
        }
    }
}
