/*
 * Holds fixed Compose colors for the player: two opaque near-black tones, plus white at graded
 * alphas for layered surfaces and text.
 */
package app.audio.ui

import androidx.compose.ui.graphics.Color

/**
 * Centralised color palette for the audio player UI.
 */
object PlayerColors {
    val primaryColor = Color(0xFF0B0B10)
    val accentColor = Color(0xFF15151C)
    /**
     * Surface, variant and border differ only in white alpha (0.08, 0.14, 0.12).
     */
    val surfaceColor = Color.White.copy(alpha = 0.08f)
    val surfaceVariantColor = Color.White.copy(alpha = 0.14f)
    val borderColor = Color.White.copy(alpha = 0.12f)
    val baseColor = Color.White
    val mutedColor = Color.White.copy(alpha = 0.68f)
    val dimColor = Color.White.copy(alpha = 0.42f)
}
