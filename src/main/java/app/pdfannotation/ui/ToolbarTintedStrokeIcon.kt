package app.pdfannotation.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Forwards the caller's tint unchanged to HighlighterIcon.
 */
object ToolbarTintedStrokeIcon {
    @Composable
    fun renderTinted(tint: Color) {
        HighlighterIcon(tint)
    }
}
