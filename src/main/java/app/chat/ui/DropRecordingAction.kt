/*
 * Wraps dropLocked as a no-argument function object that holds the recorder, haptic feedback and
 * the recording and busy flags, and passes them on every invoke.
 */
package app.chat.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import app.media.VoiceRecorder

internal class DropRecordingAction(
    private val recorder: VoiceRecorder,
    private val haptic: HapticFeedback,
    private val recordingState: MutableState<Boolean>,
    private val busyState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        dropLocked(recorder, haptic, recordingState, busyState)
    }
}
