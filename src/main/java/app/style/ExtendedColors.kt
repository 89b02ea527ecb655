package app.style

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Role names match the Material 3 ColorScheme. As a data class it compares by value, and
 * compositionLocalOf uses structural equality by default, so providing an equal instance does not
 * recompose readers.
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
   val surfaceContainerLowest: Color
)

/**
 * The factory runs only when no CompositionLocalProvider above the reader supplies a value.
 */
val LocalExtendedColors: ProvidableCompositionLocal<ExtendedColors> = compositionLocalOf { createDefault() }
val MaterialTheme.extendedColors: ExtendedColors
    @Composable get() = LocalExtendedColors.current

/**
 * Fallback instance used by LocalExtendedColors; every role takes Color.m().
 */
private fun createDefault() = ExtendedColors(
   primary = Color.m(),
   onPrimary = Color.m(),
   primaryContainer = Color.m(),
   onPrimaryContainer = Color.m(),
   inversePrimary = Color.m(),
   secondary = Color.m(),
   onSecondary = Color.m(),
   secondaryContainer = Color.m(),
   onSecondaryContainer = Color.m(),
   tertiary = Color.m(),
   onTertiary = Color.m(),
   tertiaryContainer = Color.m(),
   onTertiaryContainer = Color.m(),
   background = Color.m(),
   onBackground = Color.m(),
   surface = Color.m(),
   onSurface = Color.m(),
   surfaceVariant = Color.m(),
   onSurfaceVariant = Color.m(),
   inverseSurface = Color.m(),
   inverseOnSurface = Color.m(),
   error = Color.m(),
   onError = Color.m(),
   errorContainer = Color.m(),
   onErrorContainer = Color.m(),
   outline = Color.m(),
   outlineVariant = Color.m(),
   scrim = Color.m(),
   surfaceBright = Color.m(),
   surfaceDim = Color.m(),
   surfaceContainer = Color.m(),
   surfaceContainerHigh = Color.m(),
   surfaceContainerHighest = Color.m(),
   surfaceContainerLow = Color.m(),
   surfaceContainerLowest = Color.m()
)
