/*
 * Key-event predicate that turns Down or PageDown into selectNext and Up or PageUp into
 * selectPrevious on the playlist state. It returns true to consume those keys and false for all
 * others.
 */
package app.reels

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class PlaybackKeyFilter(
    private val playlistController: PlaylistState
) : (KeyEvent) -> Boolean {

    /**
     * Lets an instance be passed wherever a (KeyEvent) -> Boolean handler is expected.
     */
    override fun invoke(event: KeyEvent): Boolean = filterKey(event)

    private fun filterKey(keyEvent: KeyEvent): Boolean {
        // Only key-down events are handled; any other event
        // returns false and passes on unconsumed.
        if (keyEvent.type != KeyEventType.KeyDown) return false
        val key = keyEvent.key
        return when {
            key == Key.DirectionDown || key == Key.PageDown -> {
                playlistController.selectNext()
                true
            }
            key == Key.DirectionUp || key == Key.PageUp -> {
                playlistController.selectPrevious()
                true
            }
            else -> false
        }
    }
}
