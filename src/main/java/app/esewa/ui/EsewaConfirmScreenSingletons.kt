/*
 * Holds two composable lambdas as single instances in an object, so callers can pass the same ones
 * as slot content. Both center their content in a Box: one draws an 18 dp tinted icon, and the
 * other draws the eSewa logo image at 22 dp.
 */
package app.esewa.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import app.icons.SIconView
import app.drawables.AppDrawables
import app.drawables.DrawableType
import app.theme.ThemeColors
import N.t
import org.jetbrains.compose.resources.painterResource

internal object EsewaConfirmScreenSingletons {
    val iconLambda: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            SIconView(t.a(K.a.b.a), modifier = Modifier.size(18.dp), tint = ThemeColors.iconTint())
        }
    }

    val titleLambda: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            // The content description labels the logo for accessibility services, and Fit scales
            // the whole image to fit inside the 22 dp box without cropping.
            Image(painterResource(AppDrawables.esewaIcon(DrawableType)), "eSewa", Modifier.size(22.dp), contentScale = ContentScale.Fit)
        }
    }
}
