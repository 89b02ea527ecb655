/*
 * Binds a fixed AudioTrack to a callback as a no-argument click lambda.
 */
package app.audio.ui

import com.selvario.audio.AudioTrack

class TrackSelectAction(
    private val function: (AudioTrack) -> Unit,
    private val track: AudioTrack,
) : () -> Unit {
    fun run() = function(track)
    override fun invoke() = run()
}
