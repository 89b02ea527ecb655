/*
 * Collects a flow of chapter events and sends the two handled action kinds to separate callbacks,
 * along with the title and id taken from the event's params. Non-payload events and all other
 * kinds are ignored.
 */
package app.downloads.ui

import app.events.ChapterEvent
import app.events.ChapterEventKind
import kotlinx.coroutines.flow.FlowCollector

// Passes the title and id of events of the two handled kinds to their callbacks.
internal class EventCollector(
    private val onFirst: (title: String, id: String) -> Unit,
    private val onSecond: (title: String, id: String) -> Unit,
) : FlowCollector<ChapterEvent> {

    /**
     * The flow calls emit for each value, and it does not deliver the next event until handleEvent
     * returns.
     */
    override suspend fun emit(value: ChapterEvent) = handleEvent(value)

    suspend fun handleEvent(event: ChapterEvent) {
        when (event) {
            is ChapterEvent.ChapterEventPayload -> {
                when (event.kind) {
                    ChapterEventKind.FIRST_ACTION -> {
                        // A missing or null entry becomes an empty string, but a non-String value
                        // makes the as String? cast throw ClassCastException.
                        val title = event.params["title"] as String? ?: ""
                        val chapterId = event.params["id"] as String? ?: ""
                        onFirst(title, chapterId)
                    }
                    ChapterEventKind.SECOND_ACTION -> {
                        val title = event.params["title"] as String? ?: ""
                        val chapterId = event.params["id"] as String? ?: ""
                        onSecond(title, chapterId)
                    }
                    else -> Unit
                }
            }
            else -> Unit
        }
    }
}
