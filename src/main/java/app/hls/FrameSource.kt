/*
 * Declares one composable call that produces ThemeColors.
 */
package app.hls

import androidx.compose.runtime.Composable
import app.theme.ThemeColors

interface FrameSource {
    @Composable
    fun decodeFrame(): ThemeColors
}
