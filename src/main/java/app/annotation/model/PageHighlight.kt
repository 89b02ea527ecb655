package app.annotation.model

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.geometry.Rect

/** One highlighter mark on a page. */
data class PageHighlight(
    val id: Long,
    val rect: Rect,
    val color: Color,
)
