package app.reels

import e.an
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import s.E

private suspend fun CoroutineScope.SelectionWatcher(
    playlistController: PlaylistController,
    pager: E,
    prefetchedKeys: HashSet<String>,
    onSelectedIndex: X.bL<(Int, ReelPage) -> Unit>,
    scrollAnimationSpec: an<Float>,
) {
    X.bD.b { playlistController.selectedIndex }
        .collect { selected ->
            val index = selected ?: return@collect
            // Clearing the request lets the same index be requested again; null values are
            // skipped.
            playlistController.setSelectedIndex(null)
            onPageChanged(
                playlistController,
                pager,
                prefetchedKeys,
                onSelectedIndex,
                index
            )
            // pager.a runs in its own coroutine so collection goes on, and its failures are
            // dropped.
            launch {
                runCatching { pager.a(index, animationSpec = scrollAnimationSpec) }
            }
        }
}
