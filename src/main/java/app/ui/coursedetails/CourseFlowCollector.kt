/*
 * Collects the view model's UI event stream and routes each event to one of the callbacks passed
 * in. A dismissal calls onDismiss. A course event calls onCourse with the literal "COURSE" only
 * when its type is COURSE and its target id is non-null. A selected video event is dispatched by
 * type, with arguments pulled from its parameter map.
 */
package app.ui.coursedetails

import events.UiEvent
import events.VideoEventType

class CourseFlowCollector(
    private val viewModel: AppColors,
    private val onDismiss: () -> Unit,
    private val onItemOpen: (String, String) -> Unit,
    private val onItemPreview: (String, String) -> Unit,
    private val onLinkedItem: (String, String, String?) -> Unit,
    private val onTypedItem: (String, String, String) -> Unit,
    private val onSimpleItem: (String) -> Unit,
    private val onCourse: (String, String) -> Unit
) {
    suspend operator fun invoke() {
        // collect suspends until the stream ends, so invoke does not return while events keep
        // arriving and must run in its own coroutine.
        viewModel.uiEvents().collect { event ->
            when (event) {
                is UiEvent.Dismissed -> onDismiss()
                is UiEvent.CourseEvent -> {
                    (event.type() == VideoEventType.COURSE).takeIf { it }
                        ?.let { event.targetId()?.let { onCourse(it, "COURSE") } }
                }
                is UiEvent.VideoEventSelected -> {
                    // A parameter missing from the map becomes an empty string, except the
                    // LINKED_ITEM type. Event types not listed fall through and are ignored.
                    when (event.type()) {
                        VideoEventType.ITEM_OPEN -> {
                            onItemOpen(event.params()["title"] ?: "", event.params()["id"] ?: "")
                        }
                        VideoEventType.ITEM_PREVIEW -> {
                            onItemPreview(event.params()["title"] ?: "", event.params()["id"] ?: "")
                        }
                        VideoEventType.LINKED_ITEM -> {
                            // "type" is passed on as is, possibly null
                            onLinkedItem(event.params()["id"] ?: "", event.params()["second_id"] ?: "", event.params()["type"])
                        }
                        VideoEventType.TYPED_ITEM -> {
                            // Argument order differs from the open and preview cases: id comes
                            // first, then title, then type.
                            onTypedItem(event.params()["id"] ?: "", event.params()["title"] ?: "", event.params()["type"] ?: "")
                        }
                        VideoEventType.SIMPLE_ITEM -> {
                            onSimpleItem(event.params()["id"] ?: "")
                        }
                        else -> Unit
                    }
                }
            }
        }
    }
}
