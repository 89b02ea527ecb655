package app.liveclass

import androidx.compose.runtime.DisposableEffectResult

/**
 * Counterpart to `enabled = true` in LiveClassOverlay; disables the window on disposal.
 */
class OverlayDisposable : DisposableEffectResult {
    override fun dispose() {
        LiveClassWindow.enabled = false
    }
}
