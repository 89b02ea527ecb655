package app.liveclass

import androidx.compose.runtime.DisposableEffectResult

/**
 * Counterpart to setEnabled(true) in LiveClassOverlay; disables the window on disposal.
 */
class OverlayDisposable : DisposableEffectResult {
    override fun dispose() {
        LiveClassWindow.setEnabled(false)
    }
}
