/*
 * Holds fixed composable lambdas for a comment sheet: two centered progress spinners meant to run
 * as lazy list items, a themed label for a row button that loads more replies, and a plain report
 * label. Each lambda is built once as a property of the object, so every use shares the same
 * instance.
 */
package app.comments

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.progress.CircularProgressIndicator

/**
 * Composable lambdas used by CommentSheet.
 */
object CommentSheetSingletons {

    /** Centered 20dp loading spinner. */
    val dragHandle: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The box fills the width and adds 16dp padding on every side, so a 20dp spinner gives
            // a row about 52dp tall (20 + 2×16).
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                strokeWidth = 2.dp,
            )
        }
    }

    /** Centered 18dp loading spinner. */
    val divider: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Compact variant: an 18dp spinner with a thinner 1.5dp stroke and 12dp padding, about
            // 42dp tall (18 + 2×12).
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                strokeWidth = 1.5.dp,
            )
        }
    }

    /** "Load more replies" button label. */
    val loadMoreButton: @Composable RowScope.() -> Unit = {
        Text(
            "Load more replies",
            color = MaterialTheme.colorScheme.a,
            style = MaterialTheme.typography.o,
        )
    }

    /**
     * This label has no RowScope or LazyItemScope receiver, so it fits any plain composable slot.
     * It sets only the typography style, not a color.
     */
    val reportButton: @Composable () -> Unit = {
        Text(
            "Report",
            style = MaterialTheme.typography.l,
        )
    }
}
