/*
 * Draws a tappable icon that shrinks while pressed and then runs its click action. A tap sets the
 * shared pressed flag. That flag drives the scale animation and also keys a LaunchedEffect, which
 * waits, clears the flag and calls onClick. A painter source is drawn in preference to an image
 * vector when both are given.
 */
package app.player.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import app.resource.PainterSource
import kotlinx.coroutines.delay

@Composable
fun AnimatedClickableIcon(
    painterRes: PainterSource? = null,
    imageVector: ImageVector? = null,
    contentDescription: String,
    tint: Color,
    iconSize: Dp,
    animationDuration: Int, // duration in ms
    colorFilter: ColorFilter? = null,
    onClick: () -> Unit,
    ) {
    // Remembered across recompositions, and true only from a tap until the delayed click runs.
    val pressed = remember { mutableStateOf(false) }

    val scale: State<Float> = animateFloatAsState(
        targetValue = if (pressed.value) 0.8f else 1f,
        animationSpec = tween(durationMillis = animationDuration)
    )

    // Trigger onClick after short delay
    LaunchedEffect(pressed.value) {
        if (pressed.value) {
            // With animationDuration 150, the shrink to 0.8 finishes at about 150 ms before the
            // icon starts growing back.
            delay(animationDuration.toLong())
            // Clearing the flag animates the scale back to 1, and the relaunched effect sees false
            // and does nothing.
            pressed.value = false
            onClick()
        }
    }

    Box(
        modifier = Modifier
            .size(iconSize)
            .scale(scale.value)
            .pointerInput(Unit) {
                // A tap during an active press sets an already true flag, so the effect is not
                // restarted.
                detectTapGestures(
                    onTap = {
                        pressed.value = true
                    }
                )
            }
    ) {

        // With neither source given, only the empty scaled box is drawn; tint applies only to the
        // vector branch.
        if (painterRes != null){
            Image(
                painter = painterRes.painter(),
                contentDescription = contentDescription,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit,
                colorFilter = colorFilter
            )
        }else if (imageVector != null){
            androidx.compose.material3.Icon(
                imageVector = imageVector,
                contentDescription = contentDescription,
                modifier = Modifier.fillMaxSize(),
                tint = tint
            )
        }

    }
}
