/*
 * Supplies one composable slot, stored as a lambda on a singleton object, that centers the bundled
 * eSewa drawable in a Box at 60.dp.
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
import app.resources.Res
import app.resources.esewa_icon
import org.jetbrains.compose.resources.painterResource

object SplashScreenComposables {
    val splashTextLambda: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            // At 60.dp this is the largest size the eSewa drawable gets in these slots. Fit scales
            // it uniformly to fit that square without cropping.
            Image(
                painterResource(Res.drawable.esewa_icon),
                contentDescription = "eSewa",
                modifier = Modifier.size(60.dp),
                contentScale = ContentScale.Fit
            )
        }
    }
}
