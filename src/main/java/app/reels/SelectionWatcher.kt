/*
 * Turns a pending selection in playlistController.selectedIndex into a pager scroll. Each non-null
 * value is taken, cleared back to null, passed to onPageChanged with the selection callback, then
 * animated to with the given spec.
 */
package app.reels

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.SelectionWatcher(
    playlistController: PlaylistState,
    pager: PagerState,
    prefetchedKeys: HashSet<String>,
    onSelectedIndex: State<(Int, ReelPage) -> Unit>,
    scrollAnimationSpec: AnimationSpec<Float>,
) {
    snapshotFlow { playlistController.selectedIndex }
        .collect { selected ->
            val index = selected ?: return@collect
            // Clearing first consumes the request, so selecting the same index again produces a
            // new non-null value that snapshotFlow emits.
            playlistController.selectedIndex = null
            onPageChanged(
                playlistController,
                pager,
                prefetchedKeys,
                onSelectedIndex,
                index
            )
            // The scroll runs in its own coroutine so collection goes on, and its failures are
            // dropped.
            launch {
                runCatching { pager.animateScrollToPage(index, animationSpec = scrollAnimationSpec) }
            }
        }
}
