/*
 * Gives each composition a single AppBackgroundObserver, which remember keeps across
 * recompositions.
 */
package app.hls

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
actual fun rememberAppBackgroundObserver(): AppBackgroundObserver {
    return remember { AppBackgroundObserver() }
}
