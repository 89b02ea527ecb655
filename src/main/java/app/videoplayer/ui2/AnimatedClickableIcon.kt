/*
 * Draws a fixed-size icon that fades to 80% opacity when tapped and calls onClick once the fade
 * has run. A tap sets isPressed, which drives both the animated alpha on the Box and a
 * LaunchedEffect keyed on it. That effect waits animationDuration milliseconds, clears the flag
 * and invokes the callback. Content comes from painterRes when given, otherwise from imageVector.
 */
package app.videoplayer.ui2

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.delay
import app.resource.PainterSource

@Composable
fun AnimatedClickableIcon(
    painterRes: PainterSource? = null,
    imageVector: ImageVector? = null,
    contentDescription: String,
    tint : Color,
    iconSize:Dp,
    animationDuration:Int,
    colorFilter: ColorFilter? = null,
    onClick: () -> Unit
) {
    // Shared by the tap handler, the alpha target and the effect key; only the tap sets it true
    // and only the effect sets it back to false.
    var isPressed by remember { mutableStateOf(false) }
    val alpha by animateFloatAsState(targetValue = if (isPressed) 0.8f else 1.0f
    , animationSpec = tween(durationMillis = animationDuration)
    )

    // After the press animation, reset the pressed state and fire the click
    LaunchedEffect(isPressed) {
        if (isPressed) {
            // With animationDuration 300, the click fires 300 ms after the tap, as alpha reaches
            // 0.8 and starts back toward 1.0; a second tap while the flag is still true leaves the
            // key unchanged, so it neither restarts the delay nor adds a click.
            delay(animationDuration.toLong())
            isPressed = false
            onClick()
        }
    }
    Box(
        modifier = Modifier
            .size(iconSize)
            .alpha(alpha)
            .pointerInput(Unit) {
                detectTapGestures(
                    onTap = {
                        isPressed = true

                    }
                )
            },
        contentAlignment = Alignment.Center
    ) {
        // painterRes wins when both are given; colorFilter applies only here and tint only to the
        // vector branch, and with neither the Box stays empty but tappable.
        if (painterRes != null) {
            Image(
                painter = painterRes.painter(),
                contentDescription = contentDescription,
                modifier = Modifier
                    .fillMaxSize(),
                contentScale = ContentScale.Fit,
                colorFilter = colorFilter
            )
        } else if (imageVector != null) {
            Icon(
                imageVector = imageVector,
                contentDescription = contentDescription,
                modifier = Modifier
                    .fillMaxSize(),
                tint = tint,
            )
        }
    }
}
