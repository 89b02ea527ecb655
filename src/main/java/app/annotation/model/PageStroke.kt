package app.annotation.model

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.geometry.Offset

/** One pen stroke on a page, as a list of points. */
data class PageStroke(
    val id: Long,
    val points: List<Offset>,
    val color: Color,
    val widthFraction: Float,
)
