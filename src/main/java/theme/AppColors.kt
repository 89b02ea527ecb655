package theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import app.theme.appColors as themeAppColors

/** The current AppTheme's colour scheme (app.theme.appColors) under the package the cards import. */
val MaterialTheme.appColors: ColorScheme
    @Composable get() = themeAppColors

/** The quiet inks of the call screens: secondary text, outlines and card fills. */
object AppColors {
    val muted: Color @Composable get() = MaterialTheme.colorScheme.onSurfaceVariant
    val outline: Color @Composable get() = MaterialTheme.colorScheme.outlineVariant
    val card: Color @Composable get() = MaterialTheme.colorScheme.surfaceContainer
}
