/*
 * On disposal of the Compose effect, passes the enabled value to FlagUpdates.updateSecond.
 */
package app.videoviewer

import androidx.compose.runtime.DisposableEffectResult
import flags.FlagUpdates

class StateDisposable(private val enabled: Boolean) : DisposableEffectResult {
    override fun dispose() { FlagUpdates.updateSecond(enabled) }
}
