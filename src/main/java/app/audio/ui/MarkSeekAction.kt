/*
 * Click callback that reports the mark's time to onSeek in milliseconds.
 */
package app.audio.ui

import com.selvario.audio.AudioMark

class MarkSeekAction(
    private val onSeek: (Long) -> Unit,
    private val mark: AudioMark,
) : () -> Unit {
    fun reportMarkTime() {
        // Scaling by 1000 before toLong gives milliseconds, so 90 seconds becomes 90000.
        onSeek((mark.timeSeconds() * 1000).toLong())
    }

    override fun invoke() { reportMarkTime() }
}
