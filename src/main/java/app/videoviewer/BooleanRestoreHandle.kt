/*
 * Compose effect cleanup that hands its stored Boolean to FlagUpdates.updateSecond on dispose.
 */
package app.videoviewer

import androidx.compose.runtime.DisposableEffectResult
import flags.FlagUpdates

class BooleanRestoreHandle(private val value: Boolean) : DisposableEffectResult {
    override fun dispose() { FlagUpdates.updateSecond(value) }
}
