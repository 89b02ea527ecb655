/*
 * Wraps a recorder start as a suspend function of CoroutineScope, so callers can launch it like
 * any coroutine block.
 */
package app.chat.ui

import app.media.VoiceRecorder
import kotlinx.coroutines.CoroutineScope

private suspend fun startRecorder(recorder: VoiceRecorder) {
    recorder.startRecording()
}

/** Starts [recorder], as a coroutine block. */
internal class ObserverStartAction(private val recorder: VoiceRecorder) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = startRecorder(recorder)
}
