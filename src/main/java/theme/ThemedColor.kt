package theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import colors.ColorHelper

/** A server colour pair for the current theme side: colors.ColorHelper.resolve. */
@Composable
fun themedColor(defaultColor: Color, light: String?, dark: String?): Color =
    ColorHelper.resolve(defaultColor, light, dark)
