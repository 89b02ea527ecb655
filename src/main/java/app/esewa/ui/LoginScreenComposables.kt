/*
 * Provides composable slots as lambda values on a singleton object, and each slot centers one
 * element in a Box. The two public slots show the same bundled eSewa drawable at different fixed
 * sizes, 48.dp and 26.dp.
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import app.icon.drawIcon
import app.resources.Res
import app.resources.esewa_icon
import org.jetbrains.compose.resources.painterResource

/** eSewa's green, as the splash draws it. */
private val brandColor = Color(0xFF60BB46)

object LoginScreenComposables {
    // The 48.dp modifier sets the logo's bounding square, and Fit scales the drawable uniformly
    // inside it, so its aspect ratio is kept.
    val loginIconLambda: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            Image(
                painterResource(Res.drawable.esewa_icon),
                contentDescription = "eSewa",
                modifier = Modifier.size(48.dp),
                contentScale = ContentScale.Fit
            )
        }
    }

    // This slot has the same drawable and label as loginIconLambda and differs only in its 26.dp
    // size, so a change to the shared asset shows up in both.
    val loginTextLambda: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            Image(
                painterResource(Res.drawable.esewa_icon),
                contentDescription = "eSewa",
                modifier = Modifier.size(26.dp),
                contentScale = ContentScale.Fit
            )
        }
    }

    private val loginImageLambda: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            drawIcon(Icons.Default.Lock, Modifier.size(20.dp), tint = brandColor)
        }
    }

    val loginPreviewLambda: @Composable () -> Unit = {
    }
}
