/*
 * Provides fixed Compose pieces for a comment sheet: two centered loading spinners for lazy list
 * items, a small primary-colored text and a small body text. Nothing holds state, and all styling
 * comes from the current MaterialTheme.
 */
package app.videoviewer.components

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

object CommentSheetComposables {

    @Composable
    fun repliesDivider(scope: LazyItemScope) {
        // Fills the width with 12dp padding and centers an 18dp spinner with a 1.5dp stroke, a
        // lighter indicator than the 20dp, 2dp one in commentBody.
        Box(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                strokeWidth = 1.5.dp
            )
        }
    }

    @Composable
    fun loadMoreLabel(scope: RowScope) {
        val label = "Load more replies"
        // The primary color with labelSmall typography sets this text apart from the bodySmall
        // text of reportLabel.
        val color = MaterialTheme.colorScheme.primary
        Text(label, color = color, style = MaterialTheme.typography.labelSmall)
    }

    @Composable
    fun commentBody(scope: LazyItemScope) {
        Box(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                strokeWidth = 2.dp
            )
        }
    }

    @Composable
    fun reportLabel() {
        val label = "Report"
        val style = MaterialTheme.typography.bodySmall
        Text(label, style = style)
    }

}
