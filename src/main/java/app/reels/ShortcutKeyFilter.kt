/*
 * Key-event predicate for the playlist that acts only on key-down. Up, Down and the page keys move
 * the selection, space calls togglePlaying and M flips the buffering flag. Each of these returns
 * true to consume the event, while key-up events and other keys return false.
 */
package app.reels

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class ShortcutKeyFilter(
    private val playlistController: PlaylistState
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean = filterKey(event)

    private fun filterKey(keyEvent: KeyEvent): Boolean {
        // Without this check, each press would act twice, once on key-down and once on key-up.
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
            key == Key.Spacebar -> {
                playlistController.togglePlaying()
                true
            }
            key == Key.M -> {
                playlistController.buffering = !playlistController.buffering
                true
            }
            else -> false
        }
    }
}
