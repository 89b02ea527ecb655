package app.chat.ui

import app.media.VoiceRecorder2

/**
 * Any exception from startRecording reaches the caller unhandled here.
 */
private suspend fun startRecorder(recorder: VoiceRecorder2) {
    recorder.startRecording()
}
