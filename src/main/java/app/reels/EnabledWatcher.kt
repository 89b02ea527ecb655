package app.reels

import kotlinx.coroutines.CoroutineScope
import s.E

private suspend fun CoroutineScope.EnabledWatcher(
    pager: E,
    playlistController: PlaylistController,
) {
    // The controls are visible exactly while pager.e() is true.
    X.bD.b { pager.e() }
        .collect { enabled ->
            playlistController.setControlsVisible(enabled)
        }
}
