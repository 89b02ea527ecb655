/*
 * Holds two fixed palettes of Compose colors, one for pens and one for highlighters, each given as
 * a hex color value.
 */
package app.annotation.model

import androidx.compose.ui.graphics.Color

/** Color palettes for pens and highlighters. */
object AnnotationColors {
    /**
     * Six pen colors; defaultColors below refers to this same list.
     */
    val penColors: List<Color> = listOf(
        Color(0xFFF44336),
        Color(0xFF2196F3),
        Color(0xFF4CAF50),
        Color(0xFF212121),
        Color(0xFFFF9800),
        Color(0xFF9C27B0),
    )

    /**
     * Five highlighter colors, kept apart from the pen palette.
     */
    val highlighterColors: List<Color> = listOf(
        Color(0xFFFFEB3B),
        Color(0xFF8BC34A),
        Color(0xFF03A9F4),
        Color(0xFFFF80AB),
        Color(0xFFFFA726),
    )

    private val defaultColors: List<Color> = penColors
}
