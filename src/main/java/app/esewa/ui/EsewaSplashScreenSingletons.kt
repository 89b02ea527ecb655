/*
 * Holds one shared composable that draws the eSewa logo at 60 dp, centered in a box.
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
import app.esewa.resources.Res
import app.esewa.resources.esewa_logo
import org.jetbrains.compose.resources.painterResource

/**
 * Because the lambda lives in an object, it is created once and the same instance is reused
 * wherever it is passed.
 */
object EsewaSplashScreenSingletons {
    // Centered eSewa logo shown while the payment screen is loading.
    val splashLambda: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            // ContentScale.Fit keeps the logo's aspect ratio inside the 60 dp square instead of
            // cropping or stretching it.
            Image(
                painter = painterResource(Res.drawable.esewa_logo),
                contentDescription = "eSewa",
                modifier = Modifier.size(60.dp),
                contentScale = ContentScale.Fit
            )
        }
    }
}
