/*
 * Models the player's lifecycle as a closed set of cases: idle, playing with its reported
 * properties, ended, or failed with a message.
 */
package playerevent

import kotlin.time.Duration

sealed class PlayerState {
    object Idle : PlayerState()
    /**
     * The nullable fields stay null until the matching event arrives. Both times start at zero and
     * the status starts at UNSTARTED.
     */
    data class Playing(
        val videoId: String,
        val totalDuration: Duration = Duration.ZERO,
        val currentTime: Duration = Duration.ZERO,
        val isPlaying: Boolean = false,
        val volumeLevel: Float? = null,
        val playBackRate: Float? = null,
        val isMute: Boolean? = null,
        val isPause: Boolean? = null,
        val isFullScreen: Boolean? = null,
        val backHandler: Boolean? = null,
        val playbackStatus: PlayerEvent.StateUpdate.PlayerState = PlayerEvent.StateUpdate.PlayerState.UNSTARTED,

    ) : PlayerState()

    object Ended : PlayerState()
    data class Failed(val errorMessage: String) : PlayerState()
}
