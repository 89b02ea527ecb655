package app.screen

import androidx.compose.runtime.DisposableEffectResult

internal class BlackScreenEffect(
    private val darkTheme: Boolean
) : DisposableEffectResult {

    override fun dispose() {
        // Decrement first so this screen no longer counts itself.
        val isLastScreen = StatusBarController.counter.decrement()

        // Restore the bars only when no other full-screen content is still open
        if (isLastScreen) {
            SystemBarsHelper.showSystemBars(darkTheme)
            ClipboardHelper.setEnabled(false)
        } else {
            // Other screens remain open, so the entry state is reapplied.
            SystemBarsHelper.hideSystemBars(true)
            ClipboardHelper.setEnabled(true)
        }
    }
}
