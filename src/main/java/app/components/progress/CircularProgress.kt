/*
 * Draws an indeterminate circular spinner in the theme's primary color, over a track of that same
 * color.
 */
package app.components.progress

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Passing any modifier replaces the default Modifier.size(24.dp) entirely.
 */
@Composable
fun CircularProgress(
    modifier: Modifier = Modifier.size(24.dp)
) {
    // No progress value is given, so the arc spins with no end; the track uses primary at 0.2
    // alpha, so the full ring stays faintly visible behind the arc.
    CircularProgressIndicator(
        modifier = modifier,
        color = MaterialTheme.colorScheme.primary,
        trackColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.2f)
    )
}
