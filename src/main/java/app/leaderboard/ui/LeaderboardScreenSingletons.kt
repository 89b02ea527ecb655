/*
 * Holds three composable grid-item bodies: a faint divider, a centered loading spinner and an
 * empty bottom spacer. Because they are vals of an object, each lambda is built once, and every
 * read returns that same instance.
 */
package app.leaderboard.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.components.progress.CircularProgress

internal object LeaderboardScreenSingletons {

    /**
     * Draws a divider in the onSurface colour at 8% opacity, with 4 dp of padding above and below
     * it.
     */
    val SpacerLambda: @androidx.compose.runtime.Composable (LazyGridItemScope) -> Unit = {
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 4.dp),
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f)
        )
    }

    /**
     * Fills the item's width and centers CircularProgress, with 16 dp of space above and below it.
     */
    val BoxLambda: @androidx.compose.runtime.Composable (LazyGridItemScope) -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 16.dp),
            contentAlignment = Alignment.Center
        ) { CircularProgress() }
    }

    /**
     * Draws nothing. Its height is the navigation bar inset plus 24 dp of bottom padding.
     */
    val PaddedLambda: @androidx.compose.runtime.Composable (LazyGridItemScope) -> Unit = {
        Spacer(modifier = Modifier.navigationBarsPadding().padding(bottom = 24.dp))
    }
}
