/*
 * Drives the composer's voice note. A mic box handles the press gestures through
 * SwipeDismissBlock. While recording, a row shows a timer with delete and send buttons. The
 * recorder's own flag is polled into Compose state, which chooses between the mic and the
 * recording row. sendLocked and dropLocked share the busy flag, so a stop that is under way is not
 * followed by a second stop or a cancel. A clip that comes back goes to onClip; when no clip comes
 * back, the too-short snackbar is shown. sendVoiceNote names a clip by its MIME type and passes it
 * to the store. The small setters and getters at the end write or read a single state value.
 */
package app.chat.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import app.media.AudioClip
import app.media.VoiceRecorder
import com.selvario.chat.ChatStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The composer's voice note: a mic that starts recording from the microphone (javax.sound through
 * [VoiceRecorder]); while it records, the bar shows the time with delete and send. The clip goes
 * through [onClip].
 */
@Composable
internal fun VoiceNoteControls(
    recorder: VoiceRecorder,
    recording: MutableState<Boolean>,
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
    onClip: (AudioClip) -> Unit,
) {
    val haptic = LocalHapticFeedback.current
    val busy = remember { mutableStateOf(false) }
    val startedAt = remember { mutableLongStateOf(0L) }
    val held = remember { mutableLongStateOf(0L) }
    val offset = remember { mutableStateOf(0f) }
    val expanded = remember { mutableStateOf(false) }
    val tooShort = remember { mutableStateOf(false) }
    val seconds = remember { mutableLongStateOf(0L) }
    // The snackbar coroutine is launched in the caller's scope, so it is not tied to this
    // composable's effects.
    val onTooShort: () -> Unit = { scope.launch { ShowTooShortCoroutine(snackbar).startCoroutine() } }
    // The recorder is no Compose state: its flag is read while the thread is on screen.
    LaunchedEffect(recorder) {
        while (true) {
            // The copy is written only when the recorder's flag differs from it. startedAt is
            // stamped only on the switch to recording, so the timer counts from the first poll
            // that sees it, up to 200 ms late.
            if (recording.value != recorder.isRecording) {
                recording.value = recorder.isRecording
                if (recording.value) startedAt.longValue = System.currentTimeMillis()
            }
            // Whole seconds since the start are shown; 75_400 ms elapsed gives 75. Outside
            // recording the timer rests at 0.
            seconds.longValue = if (recording.value) (System.currentTimeMillis() - startedAt.longValue) / 1000 else 0L
            delay(200)
        }
    }
    // The flag is reset after the snackbar starts, so the key changes back and a later short
    // recording can show it again.
    LaunchedEffect(tooShort.value) {
        if (tooShort.value) {
            onTooShort()
            tooShort.value = false
        }
    }
    if (recording.value) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = DropRecordingAction(recorder, haptic, recording, busy), content = ChatThreadLambdas.deleteRecordingLambda)
            Box(Modifier.size(10.dp).background(MaterialTheme.colorScheme.error, CircleShape))
            // Minutes, then seconds padded to two digits: 75 seconds reads "Recording 1:15", and
            // 605 reads "Recording 10:05".
            Text(
                "Recording %d:%02d".format(seconds.longValue / 60, seconds.longValue % 60),
                Modifier.weight(1f).padding(horizontal = 12.dp),
                style = MaterialTheme.typography.bodyMedium,
            )
            // Send is disabled while busy, which matches the guard inside sendLocked.
            IconButton(onClick = SendRecordingAction(scope, recording, busy, recorder, onClip, onTooShort), enabled = !busy.value) {
                Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Send voice note")
            }
        }
    } else {
        // graphicsLayer moves the mic by offset without changing the layout. The gesture block
        // restarts when the recorder changes.
        Box(
            Modifier.size(48.dp).graphicsLayer { translationX = offset.value }.pointerInput(recorder, SwipeDismissBlock(
                recorder, scope, onTooShort, haptic, 120f, startedAt, held, offset, expanded, tooShort, onClip,
            )),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Filled.Mic, contentDescription = "Record a voice note", tint = MaterialTheme.colorScheme.primary)
        }
    }
}

/** Stops the recording and hands its clip to [onSent], or calls [onDone] when it was too short; once at a time. */
internal fun sendLocked(
    scope: CoroutineScope, recording: MutableState<Boolean>, busy: MutableState<Boolean>,
    recorder: VoiceRecorder, onSent: (AudioClip) -> Unit, onDone: () -> Unit,
) {
    // The busy check comes first, so a second tap while the stop is running returns without
    // stopping again.
    if (busy.value) return
    busy.value = true
    scope.launch {
        val clip = recorder.stopRecording()
        // The recording row stays until the stop returns. busy is cleared before the clip is
        // handed on, so the callback runs unlocked.
        recording.value = false
        busy.value = false
        // A null clip goes to onDone; the KDoc names that case as a recording too short to keep.
        if (clip != null) onSent(clip) else onDone()
    }
}

/** Throws the recording away, unless it is being sent. */
internal fun dropLocked(recorder: VoiceRecorder, haptic: HapticFeedback, recording: MutableState<Boolean>, busy: MutableState<Boolean>) {
    // While a send holds busy, delete does nothing, so a clip that is being stopped is not
    // cancelled under it.
    if (busy.value) return
    recorder.cancel()
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    recording.value = false
}

/** Sends a recorded clip to [chatId] as a voice message; null when sent, else the error to show. */
internal suspend fun sendVoiceNote(store: ChatStore, chatId: String, clip: AudioClip): String? {
    // Only "audio/wav" gets a .wav name; any other type, including an empty one, is named as .m4a.
    val name = if (clip.mimeType == "audio/wav") "voice-note.wav" else "voice-note.m4a"
    // The store's answer is returned as it is: null for sent, otherwise the text to show.
    return store.sendFile(chatId, name, clip.mimeType, "voice", clip.bytes, "", false)
}

/**
 * Each helper below reads or writes one state's value, so the change reaches any composable
 * reading that state.
 */
internal fun setLastSync(state: MutableLongState, value: Long) {
    state.longValue = value
}

internal fun setLastRead(state: MutableLongState, value: Long) {
    state.longValue = value
}

internal fun getLastRead(state: MutableLongState): Long = state.longValue

internal fun setAlpha(state: MutableState<Float>, value: Float) {
    state.value = value
}

internal fun getProgress(state: MutableState<Float>): Float = state.value

internal fun setExpanded(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun setDimmed(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
