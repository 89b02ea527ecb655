/*
 * Draws the shared circular progress indicator in the theme's primary color over the same color at
 * 20% alpha.
 */
package app.progress2

import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun CircularProgress(modifier: Modifier = Modifier.Companion.size(24.dp)) {
    app.progress.CircularProgressIndicator(
        modifier = modifier,
        color = MaterialTheme.colorScheme.primary,
        trackColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.2f)
    )
}
