package app.annotation.model

import aA.o_2
import aA.q_2

/** Color palettes for pens and highlighters. */
object AnnotationColors {
    val penColors: List<o_2> = listOf(
        q_2.a(0xFFF44336),
        q_2.a(0xFF2196F3),
        q_2.a(0xFF4CAF50),
        q_2.a(0xFF212121),
        q_2.a(0xFFFF9800),
        q_2.a(0xFF9C27B0),
    )

    val highlighterColors: List<o_2> = listOf(
        q_2.a(0xFFFFEB3B),
        q_2.a(0xFF8BC34A),
        q_2.a(0xFF03A9F4),
        q_2.a(0xFFFF80AB),
        q_2.a(0xFFFFA726),
    )

    /**
     * defaultColors is the same list instance as penColors, so both always hold identical entries.
     */
    private val defaultColors: List<o_2> = penColors
}
