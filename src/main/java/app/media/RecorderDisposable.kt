/*
 * Compose effect cleanup that cancels the given voice recorder on disposal.
 */
package app.media

import androidx.compose.runtime.DisposableEffectResult

internal class RecorderDisposable(
    private val recorder: VoiceRecorder
): DisposableEffectResult {
    override fun dispose() {
        recorder.cancel()
    }
}
