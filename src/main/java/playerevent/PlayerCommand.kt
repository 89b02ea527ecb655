/*
 * Lists the commands a host can send to the player; the objects carry no data, while the data
 * classes carry their argument and compare by value.
 */
package playerevent

import kotlin.time.Duration

sealed interface PlayerCommand {
    data class LoadVideo(val videoId: String, val startAt: Duration = Duration.ZERO) : PlayerCommand
    object Play : PlayerCommand
    object Pause : PlayerCommand
    object Stop : PlayerCommand
    data class PlaybackSpeed(val rate: Float) : PlayerCommand
    data class SeekTo(val position: Duration) : PlayerCommand
    object Mute : PlayerCommand
    data class Volume(val percent: Int) : PlayerCommand
}
