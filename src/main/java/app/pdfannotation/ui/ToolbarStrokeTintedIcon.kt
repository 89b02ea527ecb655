package app.pdfannotation.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Passes the caller's tint unchanged to EraserIcon.
 */
object ToolbarStrokeTintedIcon {
    @Composable
    fun renderTinted(tint: Color) {
        EraserIcon(tint)
    }
}
