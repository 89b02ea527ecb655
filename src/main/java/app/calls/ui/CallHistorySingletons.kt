/*
 * Holds fixed composable rows for a lazy list: two text notices, a loading spinner and an empty
 * preview. Each lambda is built once when the object loads, so every caller reuses the same
 * instance.
 */
package app.calls.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import staff.ui.staffNote as NoticeText

internal object CallHistorySingletons {
    /**
     * Passes the onSurface color explicitly, while the no-connection notice passes no color and so
     * gets the note's default.
     */
    val callingNoticeLambda: (@Composable LazyItemScope.() -> Unit) = {
        NoticeText(
            text = "Calling is not in this version of the app yet. Your calls are listed here; to reach someone now, send a message.",
            color = MaterialTheme.colorScheme.onSurface,
            modifier = Modifier.padding(bottom = 12.dp),
        )
    }

    val noConnectionLambda: (@Composable LazyItemScope.() -> Unit) = {
        NoticeText(
            text = "No connection. These are the calls this phone kept.",
            modifier = Modifier.padding(bottom = 12.dp),
        )
    }

    /** Centered loading spinner. */
    val emptyStateLambda: (@Composable LazyItemScope.() -> Unit) = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 80.dp),
            contentAlignment = Alignment.TopCenter,
        ) {
            // The box fills the width and aligns to TopCenter, so the spinner is centered
            // horizontally 80dp below the top, not centered vertically.
            CircularProgressIndicator(
                modifier = Modifier.size(28.dp),
                strokeWidth = 2.5.dp,
            )
        }
    }

    /**
     * Draws nothing, and unlike the rows above it needs no LazyItemScope receiver.
     */
    val previewLambda: @Composable () -> Unit = {
    }
}
