package com.selvario.audio

/**
 * The audio engine the queue plays through. [load] starts a [MediaSource] at a position; the
 * engine reports back through [listener]. Implemented by [AudioPlayer] (VLC) and made by
 * [createAudioSink].
 */
interface AudioSink {
    var listener: PlaybackListener?

    fun load(source: MediaSource, startMs: Long, play: Boolean)

    fun onMediaLoaded(source: MediaSource, playWhenReady: Boolean, resetClock: Boolean)

    fun resume()

    fun pause()

    fun seek(position: Long)

    fun setRate(value: Float)

    fun setVolume2(value: Float)

    fun stop()
}

/** What the engine tells its owner; called on the Swing event thread. */
interface PlaybackListener {
    fun onProgress(positionMs: Long, durationMs: Long)

    fun onStateChanged(playing: Boolean, buffering: Boolean)

    fun onCompleted()

    fun onError(message: String)
}

/** One playable item: a direct URL, or an HLS playlist ([isHls]) that may be encrypted ([keyUri]). */
data class MediaSource(
    val id: String,
    val url: String,
    val isHls: Boolean = false,
    val keyUri: KeyUri? = null,
    val durationMs: Long = 0L,
)

/** The key of an encrypted stream as the server sends it: base64url text. */
data class KeyUri(val value: String)
