package app.screen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.foundation.isSystemInDarkTheme

/**
 * Controls system bars visibility when entering and exiting full-screen content.
 *
 * A reference counter keeps the bars hidden while any full-screen content is still open
 * and restores them when the last one is closed.
 */
internal object StatusBarController {

    internal val counter = RefCounter()

    /**
     * Controls system bars visibility for full-screen content.
     */
    @Composable
    fun blackScreenSystemBars() {
        // Read once when the effect starts, so dispose restores bars with that theme even if it
        // later changes.
        val darkTheme = isSystemInDarkTheme()

        // The Unit key runs the effect once on entry and disposes on leave, pairing each increment
        // with one decrement.
        androidx.compose.runtime.DisposableEffect(Unit) {
            createEffect(darkTheme, this)
        }
    }

    private fun createEffect(darkTheme: Boolean, scope: DisposableEffectScope): DisposableEffectResult {
        // Increment counter when entering
        counter.increment()

        // Hidden on every entry, even if another screen already hid them.
        SystemBarsHelper.hideSystemBars(true)

        ClipboardHelper.setEnabled(true)

        return BlackScreenEffect(darkTheme)
    }
}
