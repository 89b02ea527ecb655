package app.media

// Audio playback abstraction.
interface VoicePlayer {
    /**
     * Every member except setVolume must be implemented.
     */
    val isPlaying: Boolean

    fun play(source: String, durationHintMs: Long, onFinished: () -> Unit)

    fun stop2()


    /** Current playback position. */
    fun getPosition(): Long

    /** Sets the playback volume; does nothing by default. */
    fun setVolume(volume: Float) {}
}
