package app.player2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Remember a single [AppBackgroundObserver] across recompositions.
 */
@Composable
fun rememberAppBackgroundObserver(): AppBackgroundObserver {
    // No keys, so one instance lasts while this call stays composed.
    return remember { AppBackgroundObserver() }
}
