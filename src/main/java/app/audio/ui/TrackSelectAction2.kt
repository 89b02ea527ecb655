/*
 * Zero-argument handler that forwards the track it captured to onTrack.
 */
package app.audio.ui

import com.selvario.audio.AudioTrack

internal class TrackSelectAction2(
    private val onTrack: (AudioTrack) -> Unit,
    private val track: AudioTrack,
) : () -> Unit {
    override fun invoke(): Unit = onTrack(track)
}
