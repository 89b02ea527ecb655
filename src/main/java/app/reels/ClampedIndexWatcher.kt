package app.reels

import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.ClampedIndexWatcher(
    playlistController: PlaylistController,
    onClampedIndex: X.bL<(Int) -> Unit>,
) {
    X.bD.b { playlistController.items.lastIndex - playlistController.index }
        .collect {
            // An index past the end gives a negative count, reported as 0. With 5 items and index
            // 6, 4 - 6 = -2 becomes 0.
            readIndexChangeAction(onClampedIndex)(it.coerceAtLeast(0))
        }
}
