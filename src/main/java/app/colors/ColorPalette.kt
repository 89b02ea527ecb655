/*
 * Fixed ARGB brand colors, shared as Compose Color values across the UI.
 */
package app.colors

import androidx.compose.ui.graphics.Color

object ColorPalette {

    val lightGreen = Color(0xFF60BB46)
    private val mediumGreen = Color(0xFF4A9E34)
    val darkGreen = Color(0xFF00875A)
    val orange = Color(0xFFFF8800)
}
