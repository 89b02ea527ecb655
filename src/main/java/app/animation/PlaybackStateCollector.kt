/*
 * Pointer-input handler that loops for as long as the input scope runs, awaiting pointer events.
 * On each event of the matching type it sets the shared visible flag and increments the shared
 * count.
 */
package app.animation

import Z.MutableState
import aM.PointerEventType
import aM.PointerInputEventHandler
import aM.PointerInputScope
import app.platform.PlayerConfig

class PlaybackStateCollector(
    private val config: PlayerConfig,
    private val visible: MutableState<Boolean>,
    private val count: MutableState<Int>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // With the overlay disabled, the handler returns at once, so events never change visible
        // or count.
        if (!config.isOverlayEnabled) return
        // Keep listening for pointer events for as long as the input scope is active
        while (true) {
            awaitPointerEventScope {
                val event = awaitPointerEvent()
                if (event.type == PointerEventType.d) {
                    visible.value = true
                    count.value = count.value + 1
                }
            }
        }
    }
}
