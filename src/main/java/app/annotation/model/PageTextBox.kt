package app.annotation.model

import aA.o_2
import az.g

/** A text box placed on a page. */
data class PageTextBox(
    var id: Long,
    var rect: g,
    var text: String,
    var color: o_2,
    var fontSizeFraction: Float,
)
