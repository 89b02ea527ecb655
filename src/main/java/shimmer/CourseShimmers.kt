package shimmer

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.dashboard.component.ShimmerCourseCard
import app.dashboard.component.ShimmerCourseGrid

// The course placeholders under the names the category screen imports (the dashboard's shimmer
// cards).

/** A grid of placeholder course cards. */
@Composable
fun CourseGridShimmer(modifier: Modifier = Modifier) = ShimmerCourseGrid(modifier = modifier)

/** One placeholder course card with its own sweep (1400 ms, linear, restarting). */
@Composable
fun CourseCardShimmer(modifier: Modifier = Modifier.fillMaxWidth()) {
    val progress = rememberInfiniteTransition(label = "pagination_shimmer").animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(durationMillis = 1400, easing = LinearEasing), RepeatMode.Restart),
        label = "pagination_shimmer_progress"
    )
    ShimmerCourseCard(shimmerProgress = progress, modifier = modifier)
}
