package app.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import app.ui.theme.PRIMARY_COLOR

/** The Material colour scheme of the current AppTheme. */
val MaterialTheme.appColors: ColorScheme
    @Composable get() = colorScheme

/** Fixed brand colours (app/ui/theme/ThemeColors.kt) and the icon tint read beside them. */
object ThemeColors {
    val primaryColor: Color get() = PRIMARY_COLOR

    @Composable
    fun iconTint(): Color = MaterialTheme.colorScheme.onSurfaceVariant
}
