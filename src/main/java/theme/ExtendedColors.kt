package theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** The accent roles the profile screen draws with, taken from the current AppTheme's scheme. */
class AccentRoles(
    val accent: Color,
    val accentContainer: Color,
    val onAccentContainer: Color,
    val sectionTint: Color,
)

val MaterialTheme.extendedColors: AccentRoles
    @Composable get() = AccentRoles(
        accent = colorScheme.primary,
        accentContainer = colorScheme.primaryContainer,
        onAccentContainer = colorScheme.onPrimaryContainer,
        sectionTint = colorScheme.secondaryContainer,
    )
