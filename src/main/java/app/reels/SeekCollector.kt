/*
 * Wraps a fling behavior and, each time the remaining fling distance is reported, passes the page
 * that distance points at to moveToPage. The caller's callback still receives each update first.
 */
package app.reels

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.foundation.gestures.TargetedFlingBehavior
import androidx.compose.foundation.pager.PagerState
import kotlin.math.max
import kotlin.math.roundToInt

@OptIn(ExperimentalFoundationApi::class)
internal class SeekCollector(
    private val source: TargetedFlingBehavior,
    private val player: PagerState,
    private val playlist: PlaylistState,
    private val seenKeys: HashSet<String>,
    private val onSeek: () -> (Int, ReelPage) -> Unit,
) : TargetedFlingBehavior {
    override suspend fun ScrollScope.performFling(
        initialVelocity: Float,
        onRemainingDistanceUpdated: (Float) -> Unit,
    ): Float {
        return with(source) {
            performFling(initialVelocity) { remaining ->
                onRemainingDistanceUpdated(remaining)
                val span = player.layoutInfo.pageSize + player.layoutInfo.pageSpacing
                // Zero remaining distance or an unmeasured layout with a span of 0 skips the move,
                // so nothing divides by a zero span.
                if (remaining != 0f && span > 0) {
                    // Converts remaining pixels to whole pages; for example, 1500 remaining with a
                    // span of 1000 rounds to 2 pages ahead.
                    val steps = (remaining / span).roundToInt()
                    // max keeps the upper bound at 0 when the pager has no pages.
                    val to = (player.currentPage + steps).coerceIn(0, max(0, player.pageCount - 1))
                    moveToPage(playlist, player, seenKeys, onSeek, to)
                }
            }
        }
    }
}
