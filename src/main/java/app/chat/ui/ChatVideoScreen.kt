package app.chat.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.videoviewer.LessonPlayer

/** Full-screen video player with a close button. */
@Composable
fun ChatVideoScreen(url: String, goBack: () -> Unit) {
  // Absolute paths are played as local files
  val src =
    if (url.startsWith("/")) "file://$url" else url

  BoxWithConstraints(
    modifier =
      Modifier
        .fillMaxSize()
        .background(Color.Black)
  ) {

    // A square area such as 800×800 counts as portrait; only strictly wider is landscape.
    val landscape = maxWidth > maxHeight

    // The player keeps 16:9 with its controls below; in a wide window its width follows the height.
    LessonPlayer(
      url = src,
      startMs = 0L,
      onProgress = { _, _ -> },
      modifier =
        Modifier.align(Alignment.Center)
          .then(if (landscape) Modifier.widthIn(max = maxHeight * 1.5f) else Modifier)
          .fillMaxWidth()
    )

    // The player is released when this screen leaves the composition.
    IconButton(
      onClick = {
        goBack()
      },

      modifier =
        Modifier.align(Alignment.TopEnd)
          .statusBarsPadding()
          .padding(8.dp)
          .size(40.dp)
          .background(
            Color.Black.copy(alpha = 0.5f),
            CircleShape
          ),

      content = {
        closeIcon()
      }
    )
  }
}

/** The white close cross on the dark round button. */
@Composable
private fun closeIcon() {
  Icon(Icons.Filled.Close, contentDescription = "Close", tint = Color.White)
}
