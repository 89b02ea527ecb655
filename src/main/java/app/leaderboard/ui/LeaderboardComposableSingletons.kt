/*
 * Holds three composable LazyGridItemScope lambdas as singleton values, so each is created once
 * and every caller shares the same instance. They draw a faint divider, a centred loading
 * indicator and an empty bottom spacer.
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
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.components.LoadingIndicator

/** Helper lambdas for Compose in leaderboard. */
object LeaderboardComposableSingletons {
    /**
     * Draws a divider in the theme's outlineVariant colour at 8% opacity, with 4 dp of padding
     * above and below.
     */
    val spacerLambda: @Composable LazyGridItemScope.() -> Unit =
        {
            HorizontalDivider(
                modifier = Modifier.padding(vertical = 4.dp),
                color =
                    MaterialTheme.colorScheme.outlineVariant
                        .copy(alpha = 0.08f),
            )
        }
    val boxLambda: @Composable LazyGridItemScope.() -> Unit =
        {
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 16.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The indicator is centred in a full-width box with 16 dp of vertical padding.
                LoadingIndicator()
            }
        }
    /**
     * Draws no text: it is an empty Spacer that reserves the navigation bar inset plus 24 dp below
     * it.
     */
    val textLambda: @Composable LazyGridItemScope.() -> Unit =
        {
            Spacer(modifier = Modifier.navigationBarsPadding().padding(bottom = 24.dp))
        }
}
