/*
 * Collects the view model's event flow and routes each event to one of the callbacks passed in.
 * Payload events are dispatched by their kind, and their string arguments are read from a params
 * map. Collection suspends the calling coroutine until the flow completes or the scope is
 * cancelled.
 */
package app.coursedetails

import app.events.ChapterEvent
import app.events.ChapterEventKind
import kotlinx.coroutines.CoroutineScope

internal class CollectEventsLambda(
    private val viewModel: CourseDetailViewModel,
    private val onClosed: () -> Unit,
    private val onTitledPrimary: (String, String) -> Unit,
    private val onTitledSecondary: (String, String) -> Unit,
    private val onLinkedPair: (String, String, String?) -> Unit,
    private val onTypedItem: (String, String, String) -> Unit,
    private val onSingleId: (String) -> Unit,
    private val onCourseSelected: (String, String) -> Unit,
) {
    suspend operator fun CoroutineScope.invoke() {
        viewModel.events.collect { event ->
            when (event) {
                is ChapterEvent.ClosedEvent -> onClosed()
                is ChapterEvent.ChapterEventPayload -> when (event.kind) {
                    // Missing keys become empty strings, so callbacks never see null, except
                    // "type" in LINKED_PAIR, which may stay null.
                    ChapterEventKind.TITLED_PRIMARY -> onTitledPrimary(event.params["title"] ?: "", event.params["id"] ?: "")
                    ChapterEventKind.TITLED_SECONDARY -> onTitledSecondary(event.params["title"] ?: "", event.params["id"] ?: "")
                    ChapterEventKind.LINKED_PAIR -> onLinkedPair(event.params["id"] ?: "", event.params["second_id"] ?: "", event.params["type"])
                    ChapterEventKind.TYPED_ITEM -> onTypedItem(event.params["id"] ?: "", event.params["title"] ?: "", event.params["type"] ?: "")
                    // Any other payload kind is silently ignored.
                    ChapterEventKind.SINGLE_ID -> onSingleId(event.params["id"] ?: "")
                    else -> {}
                }
                is ChapterEvent.CourseSelectedEvent -> if (event.kind == ChapterEventKind.COURSE) { event.value?.let { onCourseSelected(it, "COURSE") } }
            }
        }
    }
}
