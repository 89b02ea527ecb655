/*
 * Waits for a press gesture to end or be cancelled, then runs the supplied action once with the
 * page and the pending button.
 */
package app.reels

import androidx.compose.ui.geometry.Offset
import androidx.compose.foundation.gestures.PressGestureScope
import kotlin.jvm.internal.Ref

internal class PendingActionRunner(
    private val pending: Ref.ObjectRef<MouseButton?>,
    private val playlist: PlaylistState,
    private val page: ReelVideoPage,
    private val action: () -> ((ReelVideoPage, MouseButton) -> Unit)?,
) {
    suspend fun runAction(ticker: PressGestureScope, position: Offset) {
        ticker.tryAwaitRelease()
        // With no pending button nothing fires, and clearing it first makes a second release do
        // nothing.
        val fired = pending.element ?: return
        pending.element = null
        playlist.pendingSeek = null
        playlist.scrubbing = false
        action()?.invoke(page, fired)
    }
}
