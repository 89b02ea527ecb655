/*
 * Provides one shared play/pause icon lambda for AnimatedContent, keyed on a playing flag. Each
 * state change gives the icon and the spoken label together.
 */
package app.chat.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal object ChatMediaViewsSingletons {
     val playPauseLambda: @Composable AnimatedContentScope.(Boolean) -> Unit = { playing -> buildPlayPauseIcon(playing) }

    @Composable
    private fun AnimatedContentScope.buildPlayPauseIcon(playing: Boolean) {
        Icon(
            imageVector = if (playing) Icons.Filled.Pause else Icons.Filled.PlayArrow,
            contentDescription = if (playing) "Pause" else "Play",
            tint = MaterialTheme.colorScheme.onSurface,
        )
    }
}
