/*
 * Turns each emitted chapter event into one UI callback or side effect, choosing first by event
 * type and then by kind. Course-selected events carry an optional target string, and each kind
 * that needs one ignores the event when it is null, while leaving a meeting needs no target.
 * Payload events read title, id, url and desc from a params map, substituting empty strings for
 * missing keys, for example params {id=7} gives title "" and id "7". Closed events just trigger
 * onClosed, and any other type or kind is dropped silently.
 */
package app.dashboard

import androidx.compose.ui.platform.UriHandler
import events.ChapterEvent
import events.ChapterEventKind
import app.liveclass.ZoomMeetingLauncher
import kotlinx.coroutines.flow.FlowCollector

class DashboardEventCollector(
    private val onClosed: () -> Unit,
    private val onVideoSelected: (String, String) -> Unit,
    private val onNoteSelected: (String, String) -> Unit,
    private val onExternalItemSelected: (String, String, String, String) -> Unit,
    private val onCourseClicked: (String, String) -> Unit,
    private val onLessonSelected: (String) -> Unit,
    private val launcher: UriHandler,
    private val onLinkSelected: (String) -> Unit,
    private val onCategorySelected: (String, String) -> Unit,
    private val onOtherSelected: (String) -> Unit
) : FlowCollector<ChapterEvent> {
    override suspend fun emit(value: ChapterEvent) {
        when (value) {
            is ChapterEvent.CourseSelectedEvent -> {
                when (value.kind) {
                    ChapterEventKind.COURSE -> {
                        // The literal "COURSE" is passed as the second argument alongside the
                        // target id.
                        value.target?.let { id ->
                            onCourseClicked(id, "COURSE")
                        }
                    }
                    ChapterEventKind.LESSON -> {
                        value.target?.let { id ->
                            onLessonSelected(id)
                        }
                    }
                    // Handled directly by ZoomMeetingLauncher, without any constructor callback or
                    // target.
                    ChapterEventKind.LEAVE_MEETING -> {
                        ZoomMeetingLauncher.leave()
                    }
                    ChapterEventKind.EXTERNAL_URL -> {
                        // Opens the target through the UriHandler; any exception is swallowed, so
                        // a URI that cannot be opened does nothing instead of failing the
                        // collector.
                        value.target?.let { id ->
                            try {
                                launcher.openUri(id)
                            } catch (_: Exception) {}
                        }
                    }
                    ChapterEventKind.LINK -> {
                        value.target?.let { url ->
                            onLinkSelected(url)
                        }
                    }
                    ChapterEventKind.CATEGORY -> {
                        // The first argument is always an empty string; only the target goes
                        // through, as the second.
                        value.target?.let { cid ->
                            onCategorySelected("", cid)
                        }
                    }
                    ChapterEventKind.OTHER -> {
                        value.target?.let { displayName ->
                            onOtherSelected(displayName)
                        }
                    }
                    else -> { /* No action */ }
                }
            }
            is ChapterEvent.ClosedEvent -> {
                onClosed()
            }
            is ChapterEvent.ChapterEventPayload -> {
                when (value.kind) {
                    ChapterEventKind.VIDEO -> {
                        val title = value.params["title"] ?: ""
                        val id = value.params["id"] ?: ""
                        onVideoSelected(title, id)
                    }
                    ChapterEventKind.NOTE -> {
                        val title = value.params["title"] ?: ""
                        val id = value.params["id"] ?: ""
                        onNoteSelected(title, id)
                    }
                    ChapterEventKind.EXTERNAL_ITEM -> {
                        // Argument order here is id, title, url, desc, unlike VIDEO and NOTE,
                        // which pass title before id.
                        val id = value.params["id"] ?: ""
                        val title = value.params["title"] ?: ""
                        val url = value.params["url"] ?: ""
                        val desc = value.params["desc"] ?: ""
                        onExternalItemSelected(id, title, url, desc)
                    }
                    else -> { /* No action */ }
                }
            }
            else -> { /* No action */ }
        }
    }
}
