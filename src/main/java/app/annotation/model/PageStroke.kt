package app.annotation.model

import aA.o_2
import az.e_2

/** One pen stroke on a page, as a list of points. */
data class PageStroke(
    val id: Long,
    val points: List<e_2>,
    val color: o_2,
    val widthFraction: Float,
)
