/*
 * Defines shared brand colors as top-level values, also reachable through the ThemeColors object.
 */
package app.ui.theme

import androidx.compose.ui.graphics.Color

val PRIMARY_COLOR = Color(0xFF60BB46)
private val SECONDARY_COLOR = Color(0xFF4A9E34)
val SUCCESS_COLOR = Color(0xFF00875A)
val WARNING_COLOR = Color(0xFFFF8800)

/** Object form used as ThemeColors.primaryColor / successColor / warningColor. */
object ThemeColors {
    val primaryColor: Color get() = PRIMARY_COLOR
    val successColor: Color get() = SUCCESS_COLOR
    val warningColor: Color get() = WARNING_COLOR
}

/**
 * Returns the same value as ThemeColors.primaryColor, since both read PRIMARY_COLOR.
 */
val primaryColor: Color get() = PRIMARY_COLOR
