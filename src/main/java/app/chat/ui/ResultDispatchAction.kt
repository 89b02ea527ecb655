package app.chat.ui

import app.media.AudioClip
import app.media.VoiceRecorder2

/** Hands the recorded clip on, or reports that there is none. */
private suspend fun finishRecording(recorder: VoiceRecorder2, onClip: (AudioClip) -> Unit, onNoClip: () -> Unit) {
    // Exactly one callback runs per stop; a null clip goes to onNoClip.
    val clip = recorder.stopRecording()
    if (clip != null) {
        onClip(clip)
    } else {
        onNoClip()
    }
}
