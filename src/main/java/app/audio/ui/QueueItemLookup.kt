/*
 * Always returns null; indexing tracks first throws for any out-of-range index.
 */
package app.audio.ui

import com.selvario.audio.AudioTrack

class QueueItemLookup(
    private val tracks: List<AudioTrack>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        tracks[index]
        return null
    }
}
