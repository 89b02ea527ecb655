package app.reels

import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import s.E

private suspend fun CoroutineScope.IndexWatcher(
    pager: E,
    playlistController: PlaylistController,
    prefetchedKeys: HashSet<String>,
    onIndexChanged: X.bL<(Int, ReelPage) -> Unit>,
) {
    // True only for the first settled index, so onPageChanged gets the initial flag exactly once.
    var initial = true
    // Emits the current page once the pager has settled, otherwise -1.
    X.bD.b {
        if (!pager.e() && abs(pager.w()) < 0.005f) pager.u() else -1
    }
        .collect { index ->
            if (index < 0) return@collect
            onPageChanged(
                playlistController,
                pager,
                prefetchedKeys,
                onIndexChanged,
                index,
                initial
            )
            initial = false
            val currentKey = playlistController.items.getOrNull(index)?.key
            // Drop the flags of every tracked key except the current page's.
            prefetchedKeys.filterNot { it == currentKey }.forEach(playlistController.flags::remove)
            // All keys are forgotten afterwards, but the current page's flags are kept in
            // playlistController.flags.
            prefetchedKeys.clear()
        }
}
