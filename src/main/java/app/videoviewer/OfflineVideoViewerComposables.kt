/*
 * Holds three composable lambdas that other code can pass as content slots: an empty lazy-list
 * item, a centered loading-spinner item, and a "Retry" label for a row. Each lambda only forwards
 * its scope to a private composable. Because they are vals of a singleton object, each lambda
 * instance is created once and reused by every caller.
 */
package app.videoviewer

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object OfflineVideoViewerComposables {
    // Item slot that intentionally renders nothing.
    @Composable
    private fun emptyContent(scope: LazyItemScope) {
    }

    val emptyContentLambda = @Composable
    { scope: LazyItemScope -> emptyContent(scope) }

    @Composable
    private fun boxContent(scope: LazyItemScope) {
        // With full width and 28dp vertical padding around the 24dp spinner, the item is 24 + 2×28
        // = 80dp tall, with the spinner centered.
        Box(
            Modifier
                .fillMaxWidth()
                .padding(vertical = 28.dp),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                color = MaterialTheme.colorScheme.a(),
                strokeWidth = 2.dp
            )
        }
    }

    val boxContentLambda = @Composable
    { scope: LazyItemScope -> boxContent(scope) }

    @Composable
    private fun retryText(scope: RowScope) {
        Text(
            "Retry",
            style = MaterialTheme.typography.n()
        )
    }

    /**
     * Takes a RowScope argument so it fits slots whose content runs in a row scope.
     */
    val retryTextLambda = @Composable
    { scope: RowScope -> retryText(scope) }
}
