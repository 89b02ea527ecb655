/*
 * Reacts each time the pager settles on a page. It hands that page to onPageChanged, marking only
 * the first settle as initial. It then removes the flags of every prefetched key except the
 * settled page's, and empties the set.
 */
package app.reels

import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow

internal suspend fun CoroutineScope.IndexWatcher(
    pager: PagerState,
    playlistController: PlaylistState,
    prefetchedKeys: HashSet<String>,
    onIndexChanged: State<(Int, ReelPage) -> Unit>,
) {
    var initial = true
    // Emits the current page once the pager has settled, otherwise -1.
    snapshotFlow {
        // Offsets under 0.005 count as settled. Because snapshotFlow drops repeated values, the -1
        // emitted mid-scroll lets a return to the same page fire again.
        if (!pager.isScrollInProgress && abs(pager.currentPageOffsetFraction) < 0.005f) pager.currentPage else -1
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
            prefetchedKeys.clear()
        }
}
