package app.media

// Voice recording abstraction.
interface VoiceRecorder2 {
    val isRecording: Boolean

    val isPaused: Boolean

    val amplitude: Float

    suspend fun hasPermission(): Boolean

    /**
     * Nullable, so callers must handle getting no clip.
     */
    suspend fun stopRecording(): AudioClip?

    fun cancel()
}
