package app.annotation.model

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.geometry.Rect

/** A text box placed on a page. */
data class PageTextBox(
    var id: Long,
    var rect: Rect,
    var text: String,
    var color: Color,
    var fontSizeFraction: Float,
)
