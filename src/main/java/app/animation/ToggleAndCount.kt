/*
 * Press-gesture callback that, when the overlay is enabled, flips the shared toggled flag and
 * increments the shared count. It ignores the press offset.
 */
package app.animation

import Z.MutableState
import app.platform.PlayerConfig
import az.Offset
import k.PressGestureScope

class ToggleAndCount(
    private val config: PlayerConfig,
    private val toggled: MutableState<Boolean>,
    private val count: MutableState<Int>
) : suspend (PressGestureScope, Offset) -> Unit {
    override suspend fun invoke(scope: PressGestureScope, point: Offset) {
        if (config.isOverlayEnabled) {
            toggled.value = !toggled.value
            count.value = count.value + 1
        }
    }
}
