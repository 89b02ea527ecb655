/*
 * Compose disposal result: when the effect is disposed, the flag captured at construction goes to
 * FlagUpdates.updateSecond.
 */
package app.videoviewer

import androidx.compose.runtime.DisposableEffectResult
import flags.FlagUpdates

class DisposeHandler(private val flag: Boolean) : DisposableEffectResult {
    override fun dispose() {
        FlagUpdates.updateSecond(flag)
    }
}
