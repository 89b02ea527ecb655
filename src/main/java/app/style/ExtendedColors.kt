/*
 * Carries the app's colour set through Compose: the required Material 3 role colours, named app
 * colours that default to Color.Unspecified, and a few button roles computed from those roles on
 * every read. LocalExtendedColors holds the current instance. Both the extendedColors property and
 * getExtendedColors() return LocalExtendedColors.current, so they always agree. When no enclosing
 * composition supplies a value, the local falls back to createDefault(), whose colours are all
 * Color.Unspecified, so reads still succeed but give no concrete colour.
 */
package app.style

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Because this is a data class, two instances with the same constructor colours are equal, and
 * copy() can swap single colours. Only constructor parameters take part in equals, hashCode and
 * copy, so the button roles in the body are not compared or copied as values.
 */
data class ExtendedColors(
   val primary: Color,
   val onPrimary: Color,
   val primaryContainer: Color,
   val onPrimaryContainer: Color,
   val inversePrimary: Color,
   val secondary: Color,
   val onSecondary: Color,
   val secondaryContainer: Color,
   val onSecondaryContainer: Color,
   val tertiary: Color,
   val onTertiary: Color,
   val tertiaryContainer: Color,
   val onTertiaryContainer: Color,
   val background: Color,
   val onBackground: Color,
   val surface: Color,
   val onSurface: Color,
   val surfaceVariant: Color,
   val onSurfaceVariant: Color,
   val inverseSurface: Color,
   val inverseOnSurface: Color,
   val error: Color,
   val onError: Color,
   val errorContainer: Color,
   val onErrorContainer: Color,
   val outline: Color,
   val outlineVariant: Color,
   val scrim: Color,
   val surfaceBright: Color,
   val surfaceDim: Color,
   val surfaceContainer: Color,
   val surfaceContainerHigh: Color,
   val surfaceContainerHighest: Color,
   val surfaceContainerLow: Color,
   val surfaceContainerLowest: Color,
   // Named app colours that ThemeKt sets for each side; a fallback instance leaves them unspecified.
   val mistStorm: Color = Color.Unspecified,
   val orientalRose: Color = Color.Unspecified,
   val senchaGreen: Color = Color.Unspecified,
   val bleachYellow: Color = Color.Unspecified,
   val lightBlueViolet: Color = Color.Unspecified,
   val neutral100: Color = Color.Unspecified,
   val neutral200: Color = Color.Unspecified,
   val neutral300: Color = Color.Unspecified,
   val neutral400: Color = Color.Unspecified,
   val neutral500: Color = Color.Unspecified,
   val primary100: Color = Color.Unspecified,
   val primary200: Color = Color.Unspecified,
   val primary300: Color = Color.Unspecified,
   val secondary100: Color = Color.Unspecified,
   val secondary200: Color = Color.Unspecified,
   val secondary300: Color = Color.Unspecified,
   val secondary400: Color = Color.Unspecified,
   val secondary500: Color = Color.Unspecified,
   val shadowNormal: Color = Color.Unspecified,
   val shadowHeavy: Color = Color.Unspecified,
   val shadowSoft: Color = Color.Unspecified,
   val googleGold: Color = Color.Unspecified,
   val snowyWhite: Color = Color.Unspecified,
   val cardColor: Color = Color.Unspecified,
   val darkBlack: Color = Color.Unspecified,
   val linkButtonColor: Color = Color.Unspecified,
   val bottomNavigationIconColor: Color = Color.Unspecified,
   val highLightedGreen: Color = Color.Unspecified,
   val dottedLineGrey: Color = Color.Unspecified,
   val textColorGrey: Color = Color.Unspecified,
   val rating1HighColor: Color = Color.Unspecified,
   val rating2LowColor: Color = Color.Unspecified,
   val rating3NoneColor: Color = Color.Unspecified,
   val rating4MidColor: Color = Color.Unspecified,
   val rating5LighterColor: Color = Color.Unspecified
) {
    // Button roles read by SButton and SecondaryButton, taken from the roles above.
    val disabledContainer: Color get() = onSurface
    // These getters store nothing of their own and re-read their source role on each access. For
    // example, copy(onSurfaceVariant = c) also changes disabledContent to c, and the fallback
    // instance gives Color.Unspecified for all five.
    val disabledContent: Color get() = onSurfaceVariant
    // secondaryButtonContent and progressIndicator both follow primary, so changing primary
    // recolours both at once.
    val secondaryButtonContent: Color get() = primary
    val secondaryButtonBorder: Color get() = outline
    val progressIndicator: Color get() = primary
}

/**
 * compositionLocalOf tracks which compositions read the value, so supplying a new ExtendedColors
 * recomposes only those readers. The default lambda is used only when a read finds no supplied
 * value.
 */
val LocalExtendedColors: ProvidableCompositionLocal<ExtendedColors> = compositionLocalOf { createDefault() }
/**
 * This property hangs off the MaterialTheme object only to give that call-site style. It reads
 * LocalExtendedColors and nothing from MaterialTheme.colorScheme.
 */
val MaterialTheme.extendedColors: ExtendedColors
    @Composable get() = LocalExtendedColors.current

/** Function form of [extendedColors] that some callers use. */
@Composable
@JvmName("extendedColorsOf")
fun MaterialTheme.getExtendedColors(): ExtendedColors = LocalExtendedColors.current

/**
 * Fallback instance used by LocalExtendedColors; every role takes Color.Unspecified.
 */
private fun createDefault() = ExtendedColors(
   primary = Color.Unspecified,
   onPrimary = Color.Unspecified,
   primaryContainer = Color.Unspecified,
   onPrimaryContainer = Color.Unspecified,
   inversePrimary = Color.Unspecified,
   secondary = Color.Unspecified,
   onSecondary = Color.Unspecified,
   secondaryContainer = Color.Unspecified,
   onSecondaryContainer = Color.Unspecified,
   tertiary = Color.Unspecified,
   onTertiary = Color.Unspecified,
   tertiaryContainer = Color.Unspecified,
   onTertiaryContainer = Color.Unspecified,
   background = Color.Unspecified,
   onBackground = Color.Unspecified,
   surface = Color.Unspecified,
   onSurface = Color.Unspecified,
   surfaceVariant = Color.Unspecified,
   onSurfaceVariant = Color.Unspecified,
   inverseSurface = Color.Unspecified,
   inverseOnSurface = Color.Unspecified,
   error = Color.Unspecified,
   onError = Color.Unspecified,
   errorContainer = Color.Unspecified,
   onErrorContainer = Color.Unspecified,
   outline = Color.Unspecified,
   outlineVariant = Color.Unspecified,
   scrim = Color.Unspecified,
   surfaceBright = Color.Unspecified,
   surfaceDim = Color.Unspecified,
   surfaceContainer = Color.Unspecified,
   surfaceContainerHigh = Color.Unspecified,
   surfaceContainerHighest = Color.Unspecified,
   surfaceContainerLow = Color.Unspecified,
   surfaceContainerLowest = Color.Unspecified
)
