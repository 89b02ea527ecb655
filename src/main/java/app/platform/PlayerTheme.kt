/*
 * Shared player colours as top-level values, plus two private shadow ramps that step black alpha
 * upward to full opacity.
 */
package app.platform

import androidx.compose.ui.graphics.Color

val primaryColor = Color(0xFF3B3B3B)
val accentColor = Color(0xFF222222)
val errorColor = Color(0xFFFED766)

val shadowColor = Color.Transparent
private val lowElevationShadows = listOf(
    Color.Black.copy(alpha = 0.05f),
    Color.Black.copy(alpha = 0.2f),
    Color.Black.copy(alpha = 0.5f),
    Color.Black.copy(alpha = 0.8f),
    Color.Black,
    Color.Black
)
/**
 * Has one entry fewer than the low ramp: it skips the 0.05 alpha step and starts at 0.2.
 */
private val highElevationShadows = listOf(
    Color.Black.copy(alpha = 0.2f),
    Color.Black.copy(alpha = 0.5f),
    Color.Black.copy(alpha = 0.8f),
    Color.Black,
    Color.Black
)
