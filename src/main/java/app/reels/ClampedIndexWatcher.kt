/*
 * Watches how many items lie after the current index and passes that count, floored at zero, to
 * the action read from onClampedIndex.
 */
package app.reels

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.ClampedIndexWatcher(
    playlistController: PlaylistState,
    onClampedIndex: State<(Int) -> Unit>,
) {
    snapshotFlow { playlistController.items.lastIndex - playlistController.index }
        .collect {
            // Example: with 5 items at index 7, 4 - 7 = -3 is passed as 0.
            readIndexChangeAction(onClampedIndex)(it.coerceAtLeast(0))
        }
}
