/*
 * Calls PlaybackSpeedAction three times with a fake VoicePlayer, then checks each value handed to
 * setVolume and the shared speed state.
 */
package app.chat.ui

import androidx.compose.runtime.mutableStateOf
import app.media.VoicePlayer
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals

/** The thread's voice-note speed chip, as the thread wires it to the player. */
class PlaybackSpeedActionTest {

    @Test
    fun `the speed chip steps 1x, 1_5x, 2x and back, and the player takes each rate`() {
        val rates = mutableListOf<Float>()
        val player = object : VoicePlayer {
            override val isPlaying = true
            override fun play(source: String, durationHintMs: Long, onFinished: () -> Unit) {}
            override fun stop2() {}
            override fun getPosition() = 0L
            override fun setVolume(volume: Float) { rates += volume }
        }
        // Starts at 1x; three taps go from 1 to 1.5, from 1.5 to 2, then from 2 back to 1, ending
        // where they began.
        val speed = mutableStateOf(1f)
        val tap = PlaybackSpeedAction(player, speed)
        repeat(3) { tap() }
        assertEquals(listOf(1.5f, 2f, 1f), rates)
        assertEquals(1f, speed.value)
    }
}
