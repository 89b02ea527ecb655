package app.media

// Voice recording abstraction.
interface VoiceRecorder {
    val isRecording: Boolean

    val isPaused: Boolean

    val amplitude: Float

    suspend fun hasPermission(): Boolean

    /** Starts capturing; false when no microphone could be opened. */
    fun startRecording(): Boolean

    /**
     * Nullable, so callers must handle getting no clip.
     */
    suspend fun stopRecording(): AudioClip?

    fun cancel()
}

/** This platform's recorder: the microphone through javax.sound (see [DesktopVoiceRecorder]). */
fun VoiceRecorder(): VoiceRecorder = DesktopVoiceRecorder()
