package app.progress

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CardElevation
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Object form of the lite-mode helpers in LiteShadows.kt. */
object LiteShadows {
    @Composable
    fun liteCardElevation(elevation: Dp = 0.dp): CardElevation =
        app.progress.liteCardElevation(defaultElevation = elevation)

    fun resolveElevation(elevation: Dp): Dp = app.progress.resolveElevation(elevation)
}

/** The spinner the screens import from app.progress. */
@Composable
fun CircularProgressIndicator(
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.primary,
    strokeWidth: Dp = ProgressIndicatorDefaults.CircularStrokeWidth,
    trackColor: Color = ProgressIndicatorDefaults.circularIndeterminateTrackColor,
) = androidx.compose.material3.CircularProgressIndicator(
    modifier = modifier,
    color = color,
    strokeWidth = strokeWidth,
    trackColor = trackColor
)

/** Small spinner (search, buttons). */
@Composable
fun LiteProgress(
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.primary,
    strokeWidth: Dp = ProgressIndicatorDefaults.CircularStrokeWidth,
) = CircularProgressIndicator(modifier = modifier, color = color, strokeWidth = strokeWidth)

/** Spinner in the middle of the space it is given. */
@Composable
fun LoadingIndicator(modifier: Modifier = Modifier) {
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

/** Indeterminate bar; callers that pass a stroke width get the small spinner of that stroke. */
@Composable
fun LinearProgressIndicator(
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.primary,
    strokeWidth: Dp? = null,
) {
    if (strokeWidth != null) {
        CircularProgressIndicator(modifier = modifier, color = color, strokeWidth = strokeWidth)
    } else {
        androidx.compose.material3.LinearProgressIndicator(modifier = modifier, color = color)
    }
}
