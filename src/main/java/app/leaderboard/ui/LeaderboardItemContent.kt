/*
 * Draws one leaderboard grid cell per index as a LeaderboardRow, marking the current user's row
 * and animating items as they appear, move or leave. The entries list is fixed at construction,
 * while the current user is read from the UI state on each composition.
 */
package app.leaderboard.ui

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.selvario.models.LeaderboardEntry

/** LazyGridItemScope content for leaderboard grid cells. */
class LeaderboardItemContent(
    private val entries: List<LeaderboardEntry>,
    private val stateHolder: State<LeaderboardUiState>,
) : @Composable LazyGridItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        val entry = entries[index]
        // If there is no current user entry, the right side is null, so no row with a non-null
        // userId matches.
        val isCurrentUser = entry.userId == stateHolder.value.currentUserEntry?.userId
        LeaderboardRow(
            entry = entry,
            isCurrentUser = isCurrentUser,
            modifier =
                with(scope) {
                    // Rows fade over 200 ms and move with a damping ratio of 1, so they settle
                    // without bouncing.
                    Modifier
                        .fillMaxWidth()
                        .animateItem(
                            fadeInSpec = tween(durationMillis = 200, easing = FastOutSlowInEasing),
                            placementSpec = spring(dampingRatio = 1f, stiffness = 1500f),
                            fadeOutSpec = tween(durationMillis = 200, easing = FastOutSlowInEasing),
                        )
                },
        )
    }
}
