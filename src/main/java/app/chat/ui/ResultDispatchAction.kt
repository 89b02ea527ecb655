package app.chat.ui

import app.media.AudioClip
import app.media.VoiceRecorder
import kotlinx.coroutines.CoroutineScope

/** Hands the recorded clip on, or reports that there is none. */
private suspend fun finishRecording(recorder: VoiceRecorder, onClip: (AudioClip) -> Unit, onNoClip: () -> Unit) {
    // Exactly one callback runs per stop; a null clip goes to onNoClip.
    val clip = recorder.stopRecording()
    if (clip != null) {
        onClip(clip)
    } else {
        onNoClip()
    }
}

/** Stops [recorder] and hands on its clip, as a coroutine block. */
internal class ResultDispatchAction(
    private val recorder: VoiceRecorder,
    private val onClip: (AudioClip) -> Unit,
    private val onNoClip: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = finishRecording(recorder, onClip, onNoClip)
}
