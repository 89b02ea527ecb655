package colors

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

/** The colour [hex] names ("#RRGGBB" or "#AARRGGBB"), or [default] when it is missing or not a colour. */
@Composable
fun rememberColorFromHex(default: Color, hex: String?): Color = remember(default, hex) { fromHex(hex) ?: default }
