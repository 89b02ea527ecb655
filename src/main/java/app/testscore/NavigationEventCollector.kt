/*
 * Turns collected UI events into navigation callbacks. Dismissed calls onDismiss.
 * VideoEventSelected is routed by its type to onSolution or onVideo, with arguments read from its
 * params map. All other event kinds and video types are ignored. A missing string param becomes an
 * empty string rather than skipping the call.
 */
package app.testscore

import kotlinx.coroutines.flow.FlowCollector

internal class NavigationEventCollector(
    private val onDismiss: () -> Unit,
    private val onSolution: (String, String, String) -> Unit,
    private val onVideo: (String, Int) -> Unit,
) : FlowCollector<UiEvent> {

    override suspend fun emit(value: UiEvent) {
        when (value) {
            is UiEvent.Dismissed -> onDismiss()
            is UiEvent.VideoEventSelected -> {
                when (value.type) {
                    VideoEventType.OPEN_SOLUTION -> {
                        val title = value.params["title"] ?: ""
                        val id = value.params["id"] ?: ""
                        // The second_id param is passed as the third argument, after title and id.
                        val chapterId = value.params["second_id"] ?: ""
                        onSolution(title, id, chapterId)
                    }
                    VideoEventType.OPEN_VIDEO -> {
                        val id = value.params["id"] ?: ""
                        // Falls back to 1 when second_id is missing or not a number
                        val position = value.params["second_id"]?.toIntOrNull() ?: 1
                        // For example, params id="v1" with second_id="abc" produce onVideo("v1",
                        // 1).
                        onVideo(id, position)
                    }
                    else -> Unit
                }
            }
            else -> Unit
        }
    }
}
