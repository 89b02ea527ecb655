package app.chat.ui

// Voice-message playback state.
data class VoiceUi(
    val playing: Boolean,
    val positionMs: Long, // playback position in milliseconds
    val speed: Float, // playback rate
    )
