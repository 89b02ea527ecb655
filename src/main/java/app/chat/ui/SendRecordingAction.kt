/*
 * Wraps sendLocked as a no-argument function object that holds the scope, both state flags, the
 * recorder and the two callbacks.
 */
package app.chat.ui

import androidx.compose.runtime.MutableState
import app.media.AudioClip
import app.media.VoiceRecorder
import kotlinx.coroutines.CoroutineScope

internal class SendRecordingAction(
    private val scope: CoroutineScope,
    private val recordingState: MutableState<Boolean>,
    private val busyState: MutableState<Boolean>,
    private val recorder: VoiceRecorder,
    private val onSent: (AudioClip) -> Unit,
    private val onDone: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // sendLocked takes these in its own order, with the scope first and the recorder after the
        // flags.
        sendLocked(scope, recordingState, busyState, recorder, onSent, onDone)
    }
}
