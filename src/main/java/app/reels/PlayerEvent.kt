/*
 * Closed set of notifications from a player; because the interface is sealed, a `when` over
 * PlayerEvent can cover every case without an else branch.
 */
package app.reels

sealed interface PlayerEvent {
    data class Progress(val positionMs: Long, val durationMs: Long) : PlayerEvent
    data class Buffering(val on: Boolean) : PlayerEvent
    data object FirstFrame : PlayerEvent
    data class VideoSize(val width: Int, val height: Int) : PlayerEvent
    data object Looped : PlayerEvent
    data object Ended : PlayerEvent
    data class Error(val message: String) : PlayerEvent
}
