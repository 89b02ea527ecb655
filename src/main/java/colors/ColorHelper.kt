package colors

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import app.colors.parseHexColor

/** Server colours: hex strings ("#RRGGBB" or "#AARRGGBB"), one for each side of the AppTheme. */
object ColorHelper {

    /**
     * The colour for the current side (AppTheme follows the system's dark setting): [dark] in the
     * dark theme, else [light]; [defaultColor] when that one is missing or not a colour.
     */
    @Composable
    fun resolve(defaultColor: Color, light: String?, dark: String?): Color {
        val hex = if (isSystemInDarkTheme()) dark ?: light else light
        return fromHex(hex) ?: defaultColor
    }
}

/** The colour [hex] names, or null when it is missing or not a hex colour. */
fun fromHex(hex: String?): Color? =
    hex?.takeIf { it.isNotBlank() }?.let { runCatching { Color.parseHexColor(it) }.getOrNull() }
