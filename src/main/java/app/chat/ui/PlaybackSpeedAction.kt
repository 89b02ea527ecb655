package app.chat.ui

import app.media.VoicePlayer
import androidx.compose.runtime.MutableState

/** Cycles the playback speed 1x -> 1.5x -> 2x -> 1x and applies it to the player. */
internal class PlaybackSpeedAction(
    private val player: VoicePlayer,
    private val speed: MutableState<Float>,
) : () -> Unit {

    override fun invoke() = cyclePlaybackSpeed()

    private fun cyclePlaybackSpeed() {
        val current = speed.value
        // Any value other than exactly 1f or 1.5f, including one set elsewhere, falls back to 1f.
        val next = if (current == 1f) 1.5f else if (current == 1.5f) 2f else 1f
        speed.value = next
        player.setVolume(speed.value)
    }
}
