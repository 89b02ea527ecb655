/*
 * Picks a color for the current system light or dark mode from optional token names. It resolves
 * the chosen name through resolveColorToken and remembers the result until its inputs change.
 */
package app.components.themecolor

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import app.colors.resolveColorToken
import app.style.extendedColors

@Composable
fun rememberThemeColor(
    defaultColor: Color,
    lightColor: String?,
    darkColor: String? = null,
): Color {
    val isDarkTheme = isSystemInDarkTheme()
    val colorScheme = MaterialTheme.colorScheme
    val extended = MaterialTheme.extendedColors

    // defaultColor is not a key here. A new default is picked up only when one of these keys also
    // changes.
    return remember(lightColor, darkColor, isDarkTheme, colorScheme, extended) {
        // In dark theme the dark token wins; without one the light token is used.
        val tokenName = if (isDarkTheme) (darkColor ?: lightColor) else lightColor

        // "darkColor ?: lightColor" only skips a null value. In dark theme, darkColor = "" with
        // lightColor = "primary" still lands here and returns defaultColor.
        if (tokenName.isNullOrBlank()) {
            defaultColor
        } else {
            // Names that are neither a token nor valid hex return Unspecified, not defaultColor.
            resolveColorToken(tokenName, colorScheme, extended)
        }
    }
}
