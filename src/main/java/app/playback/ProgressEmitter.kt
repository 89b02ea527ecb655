/*
 * Takes numeric values and, only while playing, sets the quality to the value times 100,
 * truncated.
 */
package app.playback

import iq.g
import playerevent.PlayerController
import playerevent.PlayerState

class ProgressEmitter<T>(private val controller: PlayerController) : g<T> {
    override suspend fun emit(value: T) {
        // A non-numeric value fails this cast; example: 0.756 gives 75.6, stored as 75.
        val v = (value as Number).toFloat()
        val state = controller.state
        if (state is PlayerState.Playing) {
            controller.setQuality((v * 100).toInt())
        }
    }
}
