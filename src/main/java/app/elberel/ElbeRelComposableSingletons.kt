/*
 * Holds three composable lambdas as object-level values, so the same instances are reused on every
 * recomposition rather than rebuilt. They draw a filter icon, a looping shimmer card used as a
 * pagination placeholder, and a bottom spacer that clears the navigation bar.
 */
package app.elberel

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import motion.EndlessMotion
import app.dashboard.component.ShimmerCourseCard
import app.icons.SIconView
import app.icons.model.drawableIcon
import app.resources.AppResources

object ElbeRelComposableSingletons {
    val filterHeaderLambda: @Composable () -> Unit = { FilterHeaderContent() }

    /**
     * Both grid-item parameters are ignored, so every slot draws the same shimmer card.
     */
    val paginationShimmerLambda:
        @Composable
        (LazyGridItemScope, Int) -> Unit = { _, _ ->
        PaginationShimmerContent()
    }

    val emptySpacerLambda:
        @Composable
        (LazyGridItemScope) -> Unit = {
        EmptySpacerContent()
    }

    @Composable
    private fun FilterHeaderContent() {
        SIconView(
            icon = drawableIcon(AppResources.DrawableRes.ic_filter),
            contentDescription = "Filter Sub Category Level 2"
        )
    }

    @Composable
    private fun PaginationShimmerContent() {
        // Each call site remembers its own infinite transition, so each shimmer card loops on its
        // own clock.
        val scope = rememberInfiniteTransition(label = "pagination_shimmer")
        // progress rises linearly from 0 to 1 over 1400 ms, then jumps back to 0 and starts again.
        // This gives a sweep in one direction only.
        val progress = EndlessMotion.endlessFloat(
            scope = scope,
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 1400, easing = LinearEasing),
                repeatMode = RepeatMode.Restart
            ),
            label = "pagination_shimmer_progress"
        )
        ShimmerCourseCard(
            progress = progress,
            modifier = Modifier.fillMaxWidth()
        )
    }

    @Composable
    private fun EmptySpacerContent() {
        // navigationBarsPadding adds the navigation bar inset, and the extra 24 dp keeps the last
        // items clear of it.
        Spacer(modifier = Modifier.navigationBarsPadding().padding(bottom = 24.dp))
    }
}
