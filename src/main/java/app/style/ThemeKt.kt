/*
 * Picks the app's colors from the system dark-mode setting and installs them for everything
 * composed inside AppTheme. Two Material3 ColorSchemes and two ExtendedColors sets are built from
 * ColorPalette entries, with Color.White or Color.Black overriding a few slots. The chosen
 * ColorScheme and AppTypography() go to MaterialTheme, while the chosen ExtendedColors set is
 * provided through LocalExtendedColors. Composables inside the content read standard roles through
 * MaterialTheme.colorScheme and the other roles, such as neutral100, rating1HighColor or
 * shadowSoft, through LocalExtendedColors. Both choices use one dark flag, so the two sets always
 * match in mode.
 */
package app.style

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color

// Light Theme Color Scheme
private val lightColorScheme = lightColorScheme(
    primary = ColorPalette.primaryLight,
    onPrimary = ColorPalette.onPrimaryLight,
    primaryContainer = ColorPalette.primaryContainerLight,
    onPrimaryContainer = ColorPalette.onPrimaryContainerLight,
    secondary = ColorPalette.secondaryLight,
    onSecondary = ColorPalette.onSecondaryLight,
    secondaryContainer = ColorPalette.secondaryContainerLight,
    onSecondaryContainer = ColorPalette.onSecondaryContainerLight,
    tertiary = ColorPalette.tertiaryLight,
    onTertiary = ColorPalette.onTertiaryLight,
    tertiaryContainer = ColorPalette.tertiaryContainerLight,
    onTertiaryContainer = ColorPalette.onTertiaryContainerLight,
    error = ColorPalette.errorLight,
    onError = ColorPalette.onErrorLight,
    errorContainer = ColorPalette.errorContainerLight,
    onErrorContainer = ColorPalette.onErrorContainerLight,
    background = ColorPalette.backgroundLight,
    onBackground = ColorPalette.onBackgroundLight,
    surface = ColorPalette.surfaceLight,
    onSurface = ColorPalette.onSurfaceLight,
    surfaceVariant = ColorPalette.surfaceVariantLight,
    onSurfaceVariant = ColorPalette.onSurfaceVariantLight,
    outline = ColorPalette.outlineLight,
    outlineVariant = ColorPalette.outlineVariantLight,
    inverseSurface = ColorPalette.inverseSurfaceLight,
    inverseOnSurface = ColorPalette.inverseOnSurfaceLight,
    inversePrimary = ColorPalette.inversePrimaryLight,
    scrim = ColorPalette.scrimLight,

    surfaceContainerLowest = ColorPalette.surfaceContainerLowestLight,
    surfaceContainerLow = ColorPalette.surfaceContainerLowLight,

    surfaceBright = ColorPalette.surfaceBrightLight,
    surfaceContainerHighest = Color.White,

    surfaceDim = ColorPalette.surfaceDimLight,
    surfaceContainer = ColorPalette.surfaceContainerLight,
    surfaceContainerHigh = ColorPalette.surfaceContainerHighLight,
)

// Dark Theme Color Scheme
private val darkColorScheme = darkColorScheme(
    primary = ColorPalette.primaryDark,
    onPrimary = ColorPalette.onPrimaryDark,
    primaryContainer = ColorPalette.primaryContainerDark,
    onPrimaryContainer = ColorPalette.onPrimaryContainerDark,
    secondary = ColorPalette.secondaryDark,
    onSecondary = ColorPalette.onSecondaryDark,
    secondaryContainer = ColorPalette.secondaryContainerDark,
    onSecondaryContainer = ColorPalette.onSecondaryContainerDark,
    tertiary = ColorPalette.tertiaryDark,
    onTertiary = ColorPalette.onTertiaryDark,
    tertiaryContainer = ColorPalette.tertiaryContainerDark,
    onTertiaryContainer = ColorPalette.onTertiaryContainerDark,
    error = ColorPalette.errorDark,
    onError = ColorPalette.onErrorDark,
    errorContainer = ColorPalette.errorContainerDark,
    onErrorContainer = ColorPalette.onErrorContainerDark,
    background = ColorPalette.backgroundDark,
    onBackground = ColorPalette.onBackgroundDark,
    surface = ColorPalette.surfaceDark,
    onSurface = ColorPalette.onSurfaceDark,
    surfaceVariant = ColorPalette.surfaceVariantDark,
    onSurfaceVariant = ColorPalette.onSurfaceVariantDark,
    outline = ColorPalette.outlineDark,
    outlineVariant =  ColorPalette.outlineVariantDark,
    inverseSurface = ColorPalette.inverseSurfaceDark,
    inverseOnSurface = ColorPalette.inverseOnSurfaceDark,
    inversePrimary = ColorPalette.inversePrimaryDark,
    scrim = ColorPalette.scrimDark,

    surfaceContainerLowest = ColorPalette.surfaceContainerLowestDark,
    surfaceContainerLow = ColorPalette.surfaceContainerLowDark,

    surfaceBright = ColorPalette.surfaceBrightDark,
    surfaceContainerHighest = Color.Black,

    surfaceDim = ColorPalette.surfaceDimDark,
    surfaceContainer = ColorPalette.surfaceContainerDark,
    surfaceContainerHigh = ColorPalette.surfaceContainerHighDark,
)

// Light Theme Colors
private val lightAppColors = ExtendedColors(
    // Extended Material roles (the palette's second scheme)
    primary = ColorPalette.extendedPrimaryLight,
    onPrimary = ColorPalette.extendedOnPrimaryLight,
    primaryContainer = ColorPalette.extendedPrimaryContainerLight,
    onPrimaryContainer = ColorPalette.extendedOnPrimaryContainerLight,
    secondary = ColorPalette.extendedSecondaryLight,
    onSecondary = ColorPalette.extendedOnSecondaryLight,
    secondaryContainer = ColorPalette.extendedSecondaryContainerLight,
    onSecondaryContainer = ColorPalette.extendedOnSecondaryContainerLight,
    tertiary = ColorPalette.extendedTertiaryLight,
    onTertiary = ColorPalette.extendedOnTertiaryLight,
    tertiaryContainer = ColorPalette.extendedTertiaryContainerLight,
    onTertiaryContainer = ColorPalette.extendedOnTertiaryContainerLight,
    error = ColorPalette.extendedErrorLight,
    onError = ColorPalette.extendedOnErrorLight,
    errorContainer = ColorPalette.extendedErrorContainerLight,
    onErrorContainer = ColorPalette.extendedOnErrorContainerLight,
    background = ColorPalette.extendedBackgroundLight,
    onBackground = ColorPalette.extendedOnBackgroundLight,
    surface = ColorPalette.extendedSurfaceLight,
    onSurface = ColorPalette.extendedOnSurfaceLight,
    surfaceVariant = ColorPalette.extendedSurfaceVariantLight,
    onSurfaceVariant = ColorPalette.extendedOnSurfaceVariantLight,
    outline = ColorPalette.extendedOutlineLight,
    outlineVariant = ColorPalette.extendedOutlineVariantLight,
    scrim = ColorPalette.extendedScrimLight,
    inverseSurface = ColorPalette.extendedInverseSurfaceLight,
    inverseOnSurface = ColorPalette.extendedInverseOnSurfaceLight,
    inversePrimary = ColorPalette.extendedInversePrimaryLight,
    surfaceDim = ColorPalette.extendedSurfaceDimLight,
    surfaceBright = ColorPalette.extendedSurfaceBrightLight,
    surfaceContainerLowest = ColorPalette.extendedSurfaceContainerLowestLight,
    surfaceContainerLow = ColorPalette.extendedSurfaceContainerLowLight,
    surfaceContainer = ColorPalette.extendedSurfaceContainerLight,
    surfaceContainerHigh = ColorPalette.extendedSurfaceContainerHighLight,
    surfaceContainerHighest = Color.White,

    mistStorm = ColorPalette.mistStormLight,
    orientalRose = ColorPalette.orientalRoseLight,
    senchaGreen = ColorPalette.senchaGreenLight,
    bleachYellow = ColorPalette.bleachYellowLight,
    lightBlueViolet = ColorPalette.lightBlueVioletLight,

    neutral100 = ColorPalette.neutral100Light,
    neutral200 = ColorPalette.neutral200Light,
    neutral300 = ColorPalette.neutral300Light,
    neutral400 = ColorPalette.neutral400Light,
    neutral500 = ColorPalette.neutral500Light,

    primary100 = ColorPalette.primary100Light,
    primary200 = ColorPalette.primary200Light,
    primary300 = ColorPalette.primary300Light,

    secondary100 = ColorPalette.secondary100Light,
    secondary200 = ColorPalette.secondary200Light,
    secondary300 = ColorPalette.secondary300Light,
    secondary400 = ColorPalette.secondary400Light,
    secondary500 = ColorPalette.secondary500Light,

    shadowNormal = ColorPalette.shadowNormalLight,
    shadowHeavy = ColorPalette.shadowHeavyLight,
    shadowSoft = ColorPalette.shadowSoftLight,

    googleGold = ColorPalette.googleGoldLight,
    snowyWhite = ColorPalette.snowyWhiteLight,
    cardColor = ColorPalette.cardColorLight,
    darkBlack = ColorPalette.darkBlackLight,

    linkButtonColor = ColorPalette.linkButtonColorLight,
    bottomNavigationIconColor = ColorPalette.bottomNavigationIconColorLight,
    highLightedGreen = ColorPalette.highLightedGreenLight,

    dottedLineGrey = ColorPalette.dottedLineGreyLight,
    textColorGrey = ColorPalette.textColorGreyLight,

    rating1HighColor = ColorPalette.rating1HighColorLight,
    rating2LowColor = ColorPalette.rating2LowColorLight,
    rating3NoneColor = Color.White,
    rating4MidColor = ColorPalette.rating4MidColorLight,
    rating5LighterColor = ColorPalette.rating5LighterColorLight
)

// Dark Theme Colors
private val darkAppColors = ExtendedColors(
    // Extended Material roles (the palette's second scheme)
    primary = ColorPalette.extendedPrimaryDark,
    onPrimary = ColorPalette.extendedOnPrimaryDark,
    primaryContainer = ColorPalette.extendedPrimaryContainerDark,
    onPrimaryContainer = ColorPalette.extendedOnPrimaryContainerDark,
    secondary = ColorPalette.extendedSecondaryDark,
    onSecondary = ColorPalette.extendedOnSecondaryDark,
    secondaryContainer = ColorPalette.extendedSecondaryContainerDark,
    onSecondaryContainer = ColorPalette.extendedOnSecondaryContainerDark,
    tertiary = ColorPalette.extendedTertiaryDark,
    onTertiary = ColorPalette.extendedOnTertiaryDark,
    tertiaryContainer = ColorPalette.extendedTertiaryContainerDark,
    onTertiaryContainer = ColorPalette.extendedOnTertiaryContainerDark,
    error = ColorPalette.extendedErrorDark,
    onError = ColorPalette.extendedOnErrorDark,
    errorContainer = ColorPalette.extendedErrorContainerDark,
    onErrorContainer = ColorPalette.extendedOnErrorContainerDark,
    background = ColorPalette.extendedBackgroundDark,
    onBackground = ColorPalette.extendedOnBackgroundDark,
    surface = ColorPalette.extendedSurfaceDark,
    onSurface = ColorPalette.extendedOnSurfaceDark,
    surfaceVariant = ColorPalette.extendedSurfaceVariantDark,
    onSurfaceVariant = ColorPalette.extendedOnSurfaceVariantDark,
    outline = ColorPalette.extendedOutlineDark,
    outlineVariant = ColorPalette.extendedOutlineVariantDark,
    scrim = ColorPalette.extendedScrimDark,
    inverseSurface = ColorPalette.extendedInverseSurfaceDark,
    inverseOnSurface = ColorPalette.extendedInverseOnSurfaceDark,
    inversePrimary = ColorPalette.extendedInversePrimaryDark,
    surfaceDim = ColorPalette.extendedSurfaceDimDark,
    surfaceBright = ColorPalette.extendedSurfaceBrightDark,
    surfaceContainerLowest = ColorPalette.extendedSurfaceContainerLowestDark,
    surfaceContainerLow = ColorPalette.extendedSurfaceContainerLowDark,
    surfaceContainer = ColorPalette.extendedSurfaceContainerDark,
    surfaceContainerHigh = ColorPalette.extendedSurfaceContainerHighDark,
    surfaceContainerHighest = Color.Black,

    mistStorm = ColorPalette.mistStormDark,
    orientalRose = ColorPalette.orientalRoseDark,
    senchaGreen = ColorPalette.senchaGreenDark,
    bleachYellow = ColorPalette.bleachYellowDark,
    lightBlueViolet = ColorPalette.lightBlueVioletDark,

    neutral100 = ColorPalette.neutral100Dark,
    neutral200 = ColorPalette.neutral200Dark,
    neutral300 = ColorPalette.neutral300Dark,
    neutral400 = ColorPalette.neutral400Dark,
    neutral500 = ColorPalette.neutral500Dark,

    primary100 = ColorPalette.primary100Dark,
    primary200 = ColorPalette.primary200Dark,
    primary300 = ColorPalette.primary300Dark,

    secondary100 = ColorPalette.secondary100Dark,
    secondary200 = ColorPalette.secondary200Dark,
    secondary300 = ColorPalette.secondary300Dark,
    secondary400 = ColorPalette.secondary400Dark,
    secondary500 = ColorPalette.secondary500Dark,

    shadowNormal = ColorPalette.shadowNormalDark,
    shadowHeavy = ColorPalette.shadowHeavyDark,
    shadowSoft = ColorPalette.shadowSoftDark,

    googleGold = ColorPalette.googleGoldDark,
    snowyWhite = ColorPalette.snowyWhiteDark,
    cardColor = ColorPalette.cardColorDark,
    darkBlack = ColorPalette.darkBlackDark,

    linkButtonColor = ColorPalette.linkButtonColorDark,
    bottomNavigationIconColor = ColorPalette.bottomNavigationIconColorDark,
    highLightedGreen = ColorPalette.highLightedGreenDark,

    textColorGrey = ColorPalette.textColorGreyDark,
    dottedLineGrey = ColorPalette.dottedLineGreyDark,

    rating1HighColor = ColorPalette.rating1HighColorDark,
    rating2LowColor = ColorPalette.rating2LowColorDark,
    rating3NoneColor = Color.Black,
    rating4MidColor = ColorPalette.rating4MidColorDark,
    rating5LighterColor = ColorPalette.rating5LighterColorDark
)

/**
 * Both color sets are top-level vals, so they are built once when the file loads. A recomposition
 * only picks one of the prebuilt objects. In each set, surfaceContainerHighest and
 * rating3NoneColor share one value: Color.White for light, Color.Black for dark. Material slots not
 * passed above keep the lightColorScheme or darkColorScheme defaults.
 */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    // isSystemInDarkTheme is a composable read of the platform's dark-mode setting. When the user
    // changes that setting, AppTheme recomposes with the new value. Reading it once and using it
    // for both selections below keeps the Material scheme and the extended colors in the same
    // mode. With dark mode on, darkTheme is true, so darkColorScheme and darkAppColors are chosen
    // together; with it off, both light sets are chosen.
    val darkTheme = isSystemInDarkTheme()
    // This picks only the Material3 ColorScheme that MaterialTheme installs. Built-in Material3
    // components color themselves from this scheme and never see ExtendedColors, so a color meant
    // for a standard component such as a button or a surface has to be set in the light and dark
    // schemes above.
    val colorScheme = if (darkTheme) {
        // Written without parentheses, darkColorScheme resolves to the private val above, not to
        // the Material3 function of the same name. Kotlin keeps properties and functions in
        // separate namespaces. Writing darkColorScheme() here would call the library builder with
        // all defaults and drop every ColorPalette entry.
        darkColorScheme
    } else {
        // A false result from isSystemInDarkTheme always lands here. Like the dark branch, this is
        // the private val, not the lightColorScheme() builder it shares a name with.
        lightColorScheme
    }
    // The ExtendedColors Material-style roles come from the ColorPalette.extended entries, which
    // are separate from the ColorPalette entries used for colorScheme. So
    // MaterialTheme.colorScheme.primary and the extended primary are set independently, and
    // editing one palette entry changes only one of them.
    val colors = if (darkTheme) {
        // darkAppColors and lightAppColors pass the same named parameters, a few in a different
        // order, such as textColorGrey and dottedLineGrey, which named arguments allow. A field
        // added to ExtendedColors should be given a value in both calls so that each theme sets it
        // from ColorPalette.
        darkAppColors
    } else {
        // Because the selected object is passed to CompositionLocalProvider, composables that read
        // LocalExtendedColors get the other instance after darkTheme flips, without any change on
        // their side.
        lightAppColors
    }

    // Provide color scheme, extended colors, and typography via CompositionLocals
    CompositionLocalProvider(
        LocalExtendedColors provides colors
    ) {
        // MaterialTheme is built inside the block passed to CompositionLocalProvider, so content composes within that
        // call with the chosen extended colors. AppTypography() runs on every composition of
        // AppTheme, unlike the prebuilt color sets.
        MaterialTheme(
            colorScheme = colorScheme,
            typography = AppTypography(),
            content = content
        )
    }
}
