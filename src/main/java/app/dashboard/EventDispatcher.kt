/*
 * Routes each UiEvent passed to emit into one of the callbacks given at construction. Refreshes go
 * straight to onRefresh, video selections read their values from a parameter map, and item actions
 * carry one nullable value. Unmatched events and types are dropped, and the class keeps no state
 * of its own.
 */
package app.dashboard

import app.events.UiEvent
import app.events.VideoEventType
import app.zoom.ZoomMeetingManager
import aU.aV
import iS.h

internal class EventDispatcher(
    private val onRefresh: () -> Unit,
    private val onVideo: (String, String) -> Unit,
    private val onNote: (String, String) -> Unit,
    private val onResource: (String, String, String, String) -> Unit,
    private val onCategory: (String, String) -> Unit,
    private val onCourse: (String) -> Unit,
    private val uriHandler: aV,
    private val onTopic: (String) -> Unit,
    private val onPlaylist: (String, String) -> Unit,
    private val onBanner: (String) -> Unit
) : h<UiEvent> {

    override suspend fun emit(value: UiEvent) = dispatchEvent(value)

    private fun dispatchEvent(event: UiEvent) {
        when (event) {
            is UiEvent.Refresh -> onRefresh()
            is UiEvent.VideoEventSelected -> dispatchVideoEvent(event.type, event.params)
            is UiEvent.ItemAction -> dispatchItemAction(event.type, event.value)
            else -> Unit
        }
    }

    /**
     * A missing map key becomes an empty string, so the callbacks always get non-null text.
     * Resources take the id before the title, while videos and notes take the title first.
     */
    private fun dispatchVideoEvent(type: VideoEventType, params: Map<String, String>) {
        when (type) {
            VideoEventType.VIDEO -> onVideo(
                params["title"] ?: "",
                params["id"] ?: ""
            )

            VideoEventType.NOTE -> onNote(
                params["title"] ?: "",
                params["id"] ?: ""
            )

            VideoEventType.RESOURCE -> onResource(
                params["id"] ?: "",
                params["title"] ?: "",
                params["url"] ?: "",
                params["desc"] ?: ""
            )

            else -> Unit
        }
    }

    /**
     * A null value skips the callback for every type except RESET_MEETING, which ignores the value
     * and resets ZoomMeetingManager.
     */
    private fun dispatchItemAction(type: VideoEventType, value: String?) {
        when (type) {
            VideoEventType.TOPIC -> value?.let(onTopic)
            // The playlist callback gets an empty first argument and the value as its second.
            VideoEventType.PLAYLIST -> value?.let { onPlaylist("", it) }
            VideoEventType.BANNER -> value?.let(onBanner)
            // Categories are always reported with the fixed type COURSE, so value "c1" calls
            // onCategory("c1", "COURSE").
            VideoEventType.CATEGORY -> value?.let { onCategory(it, "COURSE") }
            VideoEventType.COURSE -> value?.let(onCourse)
            VideoEventType.LINK -> value?.let {
                // Any exception from uriHandler.a is caught and dropped, so it never leaves emit.
                try {
                    uriHandler.a(it)
                } catch (e: Exception) {
                }
            }
            VideoEventType.RESET_MEETING -> ZoomMeetingManager.reset()
            else -> Unit
        }
    }
}
