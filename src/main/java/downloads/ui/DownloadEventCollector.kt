/*
 * Collects app events from a flow. For action events of the certificate-downloaded or
 * course-complete types, it reads the title and id params and passes them to the matching
 * callback, ignoring every other event.
 */
package downloads.ui

import events.ActionType
import events.AppEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards the title and id of matching action events to the given handlers.
 */
class DownloadEventCollector(
    private val onCertDownloaded: (title: String, id: String) -> Unit,
    private val onCourseComplete: (title: String, id: String) -> Unit,
) : FlowCollector<AppEvent> {

    suspend fun collectEvent(event: AppEvent) {
        if (event is AppEvent.Action) {
            when (event.type) {
                ActionType.CERT_DOWNLOADED -> {
                    // A missing title or id param becomes an empty string, so both handlers always
                    // receive two non-null strings.
                    val title = event.params["title"] ?: ""
                    val id = event.params["id"] ?: ""
                    onCertDownloaded(title, id)
                }
                ActionType.COURSE_COMPLETE -> {
                    val title = event.params["title"] ?: ""
                    val id = event.params["id"] ?: ""
                    onCourseComplete(title, id)
                }
                else -> {}
            }
        }
    }

    /**
     * Flow collection enters here, and each emitted event goes through collectEvent.
     */
    override suspend fun emit(value: AppEvent) {
        collectEvent(value)
    }
}
