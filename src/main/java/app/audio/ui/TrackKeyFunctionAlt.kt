package app.audio.ui

import com.selvario.audio.AudioTrack

/**
 * Builds a lazy-list key with title + id. The index is ignored, so equal tracks give equal keys.
 */
object TrackKeyFunctionAlt : (Int, AudioTrack) -> Any {
    fun trackKey(i: Int, track: AudioTrack): Any = track.title + track.id
    override fun invoke(i: Int, track: AudioTrack): Any = trackKey(i, track)
}
