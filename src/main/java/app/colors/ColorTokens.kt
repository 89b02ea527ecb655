/*
 * Turns a color name into a Compose Color. A name is first matched, ignoring case, against a fixed
 * table of theme tokens. Names ending in "extended" read from ExtendedColors and the rest read
 * from the Material ColorScheme. Any other name goes to parseHexColor, and a parse failure ends as
 * Color.Unspecified, so lookup never throws for bad input. parseHexColor is also usable alone, and
 * it throws on malformed input.
 */
package app.colors

import androidx.compose.material3.ColorScheme
import androidx.compose.ui.graphics.Color
import app.style.ExtendedColors

/**
 * Resolves a color token name (case-insensitive) against the Material color scheme or the
 * extended colors. Names that are not tokens are parsed as hex colors; anything unparseable
 * yields [Color.Unspecified].
 */
fun resolveColorToken(name: String, colorScheme: ColorScheme, extended: ExtendedColors): Color {
    // Empty or whitespace-only names return Unspecified here, so they never reach the hex parser.
    if (name.isBlank()) return Color.Unspecified

    // Lowercasing lets "OnPrimary", "ONPRIMARY" and "onprimary" all hit the same branch. The
    // untouched name, not this value, is what the hex fallback receives.
    val colorLookup = name.lowercase()

    // Each token maps to exactly one property. For example, "surfaceContainerHigh" gives
    // colorScheme.surfaceContainerHigh and "SurfaceContainerHighExtended" gives
    // extended.surfaceContainerHigh. A new token needs its lowercase spelling here.
    return when (colorLookup) {
        "primary" -> colorScheme.primary
        "onprimary" -> colorScheme.onPrimary
        "primarycontainer" -> colorScheme.primaryContainer
        "onprimarycontainer" -> colorScheme.onPrimaryContainer
        "inverseprimary" -> colorScheme.inversePrimary

        "secondary" -> colorScheme.secondary
        "onsecondary" -> colorScheme.onSecondary
        "secondarycontainer" -> colorScheme.secondaryContainer
        "onsecondarycontainer" -> colorScheme.onSecondaryContainer

        "tertiary" -> colorScheme.tertiary
        "ontertiary" -> colorScheme.onTertiary
        "tertiarycontainer" -> colorScheme.tertiaryContainer
        "ontertiarycontainer" -> colorScheme.onTertiaryContainer

        "background" -> colorScheme.background
        "onbackground" -> colorScheme.onBackground

        "surface" -> colorScheme.surface
        "onsurface" -> colorScheme.onSurface
        "surfacevariant" -> colorScheme.surfaceVariant
        "onsurfacevariant" -> colorScheme.onSurfaceVariant
        "surfacetint" -> colorScheme.surfaceTint
        "inversesurface" -> colorScheme.inverseSurface
        "inverseonsurface" -> colorScheme.inverseOnSurface

        "error" -> colorScheme.error
        "onerror" -> colorScheme.onError
        "errorcontainer" -> colorScheme.errorContainer
        "onerrorcontainer" -> colorScheme.onErrorContainer

        "outline" -> colorScheme.outline
        "outlinevariant" -> colorScheme.outlineVariant
        "scrim" -> colorScheme.scrim

        "surfacedim" -> colorScheme.surfaceDim
        "surfacebright" -> colorScheme.surfaceBright
        "surfacecontainerlowest" -> colorScheme.surfaceContainerLowest
        "surfacecontainerlow" -> colorScheme.surfaceContainerLow
        "surfacecontainer" -> colorScheme.surfaceContainer
        "surfacecontainerhigh" -> colorScheme.surfaceContainerHigh
        "surfacecontainerhighest" -> colorScheme.surfaceContainerHighest

        "primaryextended" -> extended.primary
        "onprimaryextended" -> extended.onPrimary
        "primarycontainerextended" -> extended.primaryContainer
        "onprimarycontainerextended" -> extended.onPrimaryContainer
        "inverseprimaryextended" -> extended.inversePrimary

        "secondaryextended" -> extended.secondary
        "onsecondaryextended" -> extended.onSecondary
        "secondarycontainerextended" -> extended.secondaryContainer
        "onsecondarycontainerextended" -> extended.onSecondaryContainer

        "tertiaryextended" -> extended.tertiary
        "ontertiaryextended" -> extended.onTertiary
        "tertiarycontainerextended" -> extended.tertiaryContainer
        "ontertiarycontainerextended" -> extended.onTertiaryContainer

        "backgroundextended" -> extended.background
        "onbackgroundextended" -> extended.onBackground

        "surfaceextended" -> extended.surface
        "onsurfaceextended" -> extended.onSurface
        "surfacevariantextended" -> extended.surfaceVariant
        "onsurfacevariantextended" -> extended.onSurfaceVariant
        "inversesurfaceextended" -> extended.inverseSurface
        "inverseonsurfaceextended" -> extended.inverseOnSurface

        "errorextended" -> extended.error
        "onerrorextended" -> extended.onError
        "errorcontainerextended" -> extended.errorContainer
        "onerrorcontainerextended" -> extended.onErrorContainer

        "outlineextended" -> extended.outline
        "outlinevariantextended" -> extended.outlineVariant
        "scrimextended" -> extended.scrim

        "surfacedimextended" -> extended.surfaceDim
        "surfacebrightextended" -> extended.surfaceBright
        "surfacecontainerlowestextended" -> extended.surfaceContainerLowest
        "surfacecontainerlowextended" -> extended.surfaceContainerLow
        "surfacecontainerextended" -> extended.surfaceContainer
        "surfacecontainerhighextended" -> extended.surfaceContainerHigh
        "surfacecontainerhighestextended" -> extended.surfaceContainerHighest

        else -> {
            // Both wrong-length input and non-hex digits raise exceptions inside parseHexColor,
            // and both end up as Unspecified. For example, "#12345" has five digits and hits the
            // throwing branch.
            try {
                Color.parseHexColor(name)
            } catch (e: Exception) {
                Color.Unspecified
            }
        }
    }
}

/** Parses `RGB`, `ARGB`, `RRGGBB` or `AARRGGBB`, with or without a leading `#`. */
fun Color.Companion.parseHexColor(hex: String): Color {
    // Only a single leading '#' is removed. Uppercasing does not change the parsed values, since
    // hex digit parsing ignores case.
    val cleanedHex = hex.removePrefix("#").uppercase()

    // The digit count alone decides the layout. Any length other than 3, 4, 6 or 8 throws
    // IllegalArgumentException.
    return when (cleanedHex.length) {
        // Multiplying a nibble by 17 repeats the digit, as 0xF * 17 = 0xFF. So "F80" becomes red
        // 255, green 136, blue 0, the same as "FF8800", with the default opaque alpha.
        3 -> Color(
            red = cleanedHex[0].digitToInt(16) * 17,
            green = cleanedHex[1].digitToInt(16) * 17,
            blue = cleanedHex[2].digitToInt(16) * 17
        )
        // In the four-digit form alpha comes first. For example, "8F00" gives alpha 136, red 255,
        // green 0, blue 0: a semi-transparent red.
        4 -> Color(
            alpha = cleanedHex[0].digitToInt(16) * 17,
            red = cleanedHex[1].digitToInt(16) * 17,
            green = cleanedHex[2].digitToInt(16) * 17,
            blue = cleanedHex[3].digitToInt(16) * 17
        )
        // Two digits per channel in RGB order, and alpha stays at the constructor's default of
        // 255.
        6 -> Color(
            red = cleanedHex.substring(0, 2).toInt(16),
            green = cleanedHex.substring(2, 4).toInt(16),
            blue = cleanedHex.substring(4, 6).toInt(16)
        )
        // In ARGB order the first pair is alpha. For example, "80FF0000" gives alpha 128 and red
        // 255, about half-transparent red.
        8 -> Color(
            alpha = cleanedHex.substring(0, 2).toInt(16),
            red = cleanedHex.substring(2, 4).toInt(16),
            green = cleanedHex.substring(4, 6).toInt(16),
            blue = cleanedHex.substring(6, 8).toInt(16)
        )
        else -> throw IllegalArgumentException("Invalid Hex color: $hex")
    }
}
