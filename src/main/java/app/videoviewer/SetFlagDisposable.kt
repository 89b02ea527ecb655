/*
 * On dispose, calls SystemBarsHelper.showSystemBars with the flag given at construction, as
 * cleanup for a Compose effect.
 */
package app.videoviewer

import app.screen.SystemBarsHelper
import androidx.compose.runtime.DisposableEffectResult

class SetFlagDisposable(private val value: Boolean) : DisposableEffectResult {
    public override fun dispose() {
        SystemBarsHelper.showSystemBars(value)
    }
}
