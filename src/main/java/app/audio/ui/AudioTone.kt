/*
 * Groups four colors that together make up one audio tone.
 */
package app.audio.ui

import androidx.compose.ui.graphics.Color

data class AudioTone(
    val accent: Color,
    val deep: Color,
    val deeper: Color,
    val glow: Color,
)
