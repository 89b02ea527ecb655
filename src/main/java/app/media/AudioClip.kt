package app.media

/**
 * Returned by VoiceRecorder.stopRecording, which may return null instead.
 */
class AudioClip(
    val bytes: ByteArray,
    val mimeType: String,
    val durationMs: Long
)
