/*
 * Zero-argument click handler that passes its fixed track to onTrack.
 */
package app.audio.ui

import com.selvario.audio.AudioTrack

internal class TrackClickAction2(
    private val onTrack: (AudioTrack) -> Unit,
    private val track: AudioTrack,
) : () -> Unit {
    override fun invoke() {
        onTrack(track)
    }
}
