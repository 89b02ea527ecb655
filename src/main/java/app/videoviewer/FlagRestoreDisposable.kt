/*
 * When disposed, passes the flag given at construction to SystemBarsHelper.showSystemBars.
 */
package app.videoviewer

import androidx.compose.runtime.DisposableEffectResult
import app.screen.SystemBarsHelper

class FlagRestoreDisposable(
    private val flag: Boolean,
) : DisposableEffectResult {
    override fun dispose() {
        SystemBarsHelper.showSystemBars(flag)
    }
}
