/*
 * Supplies composable lambdas kept as single instances in an object for use as slot content. Two
 * center the eSewa logo in a Box at different sizes, 48 dp and 26 dp, scaled with Fit so the whole
 * image stays visible. A third, private one draws a 20 dp tinted icon, and the last draws nothing.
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
import N.t
import org.jetbrains.compose.resources.painterResource

internal object EsewaLoginScreenSingletons {
    val loginLogoLambda: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            Image(painterResource(AppDrawables.esewaIcon(DrawableType)), "eSewa", Modifier.size(48.dp), contentScale = ContentScale.Fit)
        }
    }

    val loginTitleLambda: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            Image(painterResource(AppDrawables.esewaIcon(DrawableType)), "eSewa", Modifier.size(26.dp), contentScale = ContentScale.Fit)
        }
    }

    /**
     * Unlike the 18 dp icon on the confirm screen, this one is 20 dp and takes its tint from
     * AppColors instead of ThemeColors.
     */
    private val loginIconLambda: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            SIconView(t.a(K.a.b.a), modifier = Modifier.size(20.dp), tint = AppColors.iconTint())
        }
    }

    /**
     * Emits no UI, for slots that require a lambda but should render nothing.
     */
    val loginEmptyLambda: @Composable () -> Unit = {
    }
}
