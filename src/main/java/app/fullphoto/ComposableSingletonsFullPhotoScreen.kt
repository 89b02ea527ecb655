/*
 * Holds fixed overlay content for the full photo screen as lambdas in one object, so each one is a
 * single shared instance and not a new lambda on every recomposition. Each takes
 * AnimatedVisibilityScope as receiver, so it can be passed directly as the content of an
 * AnimatedVisibility call that shows and hides it.
 */
package app.fullphoto

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Capture-free composable content used by the full photo screen's overlays.
 */
internal object ComposableSingletonsFullPhotoScreen {
  // Dark gradient fading out from the top edge.
  val topScrim: @Composable AnimatedVisibilityScope.() -> Unit = {
    Box(
      modifier = Modifier
        .fillMaxWidth()
        .height(120.dp)
        .background(Brush.verticalGradient(listOf(Color.Black.copy(0.7f), Color.Transparent)))
    )
  }

  // Dark gradient fading in towards the bottom edge.
  val bottomScrim: @Composable AnimatedVisibilityScope.() -> Unit = {
    Box(
      modifier = Modifier
        .fillMaxWidth()
        .height(100.dp)
        .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(0.6f))))
    )
  }

  /**
   * It has no size modifier, so unlike the two scrims it is only as wide as its text. The 60%
   * white keeps it muted against the photo.
   */
  val zoomHint: @Composable AnimatedVisibilityScope.() -> Unit = {
    Text(text = "Pinch to zoom  ·  Tap to toggle", color = Color.White.copy(0.6f), fontSize = 12.sp)
  }
}
