/*
 * Holds two composable slots as lambda values on a singleton object, so callers can pass them
 * wherever a @Composable () -> Unit is expected. Each slot centers its content in a Box. One hands
 * the Material lock vector to drawIcon, and the other shows the bundled eSewa drawable.
 */
package app.esewa.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import app.icon.drawIcon
import app.resources.Res
import app.resources.esewa_icon
import app.ui.theme.primaryColor
import org.jetbrains.compose.resources.painterResource

object ConfirmScreenComposables {
    val confirmIconLambda: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            drawIcon(
                Icons.Default.Lock,
                Modifier.size(18.dp),
                tint = primaryColor
            )
        }
    }

    val confirmTextLambda: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            // Fit scales the drawable uniformly to fit the 22.dp square, so a non-square asset is
            // never cropped.
            Image(
                painterResource(Res.drawable.esewa_icon),
                contentDescription = "eSewa",
                modifier = Modifier.size(22.dp),
                contentScale = ContentScale.Fit
            )
        }
    }
}
