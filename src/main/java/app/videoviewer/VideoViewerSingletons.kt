/*
 * Holds fixed composable lambdas for list rows and labels: ThinDivider rows with 10 dp or 0 dp
 * spacing, a centered progress spinner row, and text labels for buttons and inputs. The lazy-item
 * lambdas take a LazyItemScope and the button labels a RowScope, so they fit slots with those
 * receivers; the input labels take no scope.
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

// =====================================================================
// STABLE COMPOSABLE SINGLETONS
// These captureless lambdas are hoisted to file level so each one is
// allocated once instead of on every call.
// =====================================================================

internal val Spacer10: @Composable (LazyItemScope) -> Unit = {
    ThinDivider(spacing = 10.dp)
}

/**
 * Differs from Spacer10 only in passing zero spacing to ThinDivider.
 */
internal val Spacer0: @Composable (LazyItemScope) -> Unit = {
    ThinDivider(spacing = 0.dp)
}

/**
 * The 28 dp vertical padding on each side around a 24 dp spinner gives the row about 80 dp of
 * height while loading.
 */
internal val LoadingBox: @Composable (LazyItemScope) -> Unit = {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 28.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Reads the theme during composition, so the spinner follows the current primary colour.
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = MaterialTheme.colorScheme.primary,
            strokeWidth = 2.dp,
        )
    }
}

// Text-only button labels.
internal val RetryText: @Composable (RowScope) -> Unit = {
    Text("Retry", style = MaterialTheme.typography.labelMedium)
}

/**
 * Sets no style, unlike RetryText, so the text style comes from the surrounding composition.
 */
internal val CancelText: @Composable (RowScope) -> Unit = {
    Text("Cancel")
}

// Input labels (Text-only).
internal val NoteText: @Composable () -> Unit = { Text("Note") }
/**
 * Declared with no receiver, matching the plain () -> Unit slot type that input labels expect.
 */
internal val AnnotationText: @Composable () -> Unit = { Text("What's happening at this moment?") }
