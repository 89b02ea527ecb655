package app.reels

import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.snapshotFlow

internal suspend fun CoroutineScope.EnabledWatcher(
    pager: PagerState,
    playlistController: PlaylistState,
) {
    // The controls are visible exactly while the pager scrolls.
    snapshotFlow { pager.isScrollInProgress }
        .collect { enabled ->
            playlistController.controlsVisible = enabled
        }
}
