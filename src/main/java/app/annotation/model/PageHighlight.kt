package app.annotation.model

import aA.o_2
import az.g

/** One highlighter mark on a page. */
data class PageHighlight(
    val id: Long,
    val rect: g,
    val color: o_2,
)
