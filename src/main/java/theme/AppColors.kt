package theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import app.theme.appColors as themeAppColors

/** The current AppTheme's colour scheme (app.theme.appColors) under the package the cards import. */
val MaterialTheme.appColors: ColorScheme
    @Composable get() = themeAppColors
