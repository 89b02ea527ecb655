/*
 * Holds three fixed composable lambdas for the offline video viewer screen: an empty lazy-list
 * item, a centered loading spinner item, and a "Retry" label. As object-level vals, each lambda is
 * created once and the same instance is handed out on every use.
 */
package app.videoviewer

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.progress.CircularProgressIndicator

/*
 * Compose singleton lambdas for `OfflineVideoViewerScreen`.
 */
object ComposableSingletonsOfflineVideoViewerScreen {
    /**
     * Draws nothing, so the list item it fills takes no space.
     */
    val emptyContentLambda: @Composable LazyItemScope.() -> Unit =
        @Composable {}

    // Centered loading indicator shown while more content is loading
    val placeholderLambda: @Composable LazyItemScope.() -> Unit =
        @Composable {
            // The 28.dp vertical padding around the 24.dp indicator makes the item 28 + 24 + 28 =
            // 80.dp tall across the full width.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 28.dp),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = MaterialTheme.colorScheme.primary,
                    strokeWidth = 2.dp,
                )
            }
        }

    /**
     * The RowScope receiver fits it into a Row-based content slot, such as a button's.
     */
    val retryButtonLambda: @Composable RowScope.() -> Unit =
        @Composable {
            Text(
                text = "Retry",
                style = MaterialTheme.typography.labelLarge,
            )
        }
}
