/*
 * When disposed, reports an empty reels list to the listener.
 */
package app.reels

import androidx.compose.runtime.DisposableEffectResult

internal class EmptyOnDispose(private val listener: ReelsListener) : DisposableEffectResult {
    override fun dispose() = listener.onReelsLoaded(emptyList())
}
