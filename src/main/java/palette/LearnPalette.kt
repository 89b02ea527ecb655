package palette

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/** The learn cards' gradient (app.learn.ui), under the name the learn pages import. */
@Composable
fun learnGradient(): Brush = app.learn.ui.learnGradient()

/** The colour of a mastery or score fraction (0..1): red below 0.5, amber below 0.8, else green. */
fun masteryColor(fraction: Double): Color = when {
    fraction < 0.5 -> Color(0xFFDC2626)
    fraction < 0.8 -> Color(0xFFF59E0B)
    else -> Color(0xFF16A34A)
}
