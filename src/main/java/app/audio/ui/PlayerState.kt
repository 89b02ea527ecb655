package app.audio.ui

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.dp

/**
 * Module-state object that tracks player position and visibility: positionState is the bottom
 * inset the mini player keeps clear of, visibleState is true while a screen hides the mini player.
 */
object PlayerState {
    /**
     * Compose state: any composable reading these recomposes when its value changes.
     */
    val positionState = mutableStateOf(0.dp)
    val visibleState = mutableStateOf(false)
}
