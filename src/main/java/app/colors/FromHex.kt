package app.colors

import androidx.compose.ui.graphics.Color

/** [parseHexColor] under the name the live-class cards call; throws on text that is not a colour. */
fun Color.Companion.fromHex(hex: String): Color = parseHexColor(hex)
