/*
 * When invoked, seeks to the cue's start, converting seconds to truncated milliseconds.
 */
package app.audio.ui

import com.selvario.audio.AudioCue

internal class CueSeekCallback(
    private val seek: (Long) -> Unit,
    private val cue: AudioCue
) : () -> Unit {

    override fun invoke() {
        seek((cue.startSeconds * 1000).toLong())
    }
}
