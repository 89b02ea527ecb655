package app.resource

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter

/** An icon that a player config supplies in place of the built-in one. */
fun interface PainterSource {
    @Composable
    fun painter(): Painter
}
