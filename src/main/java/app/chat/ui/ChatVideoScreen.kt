/*
 * Plays a video full screen and lays a round close button over it. An absolute path becomes a file
 * URL, and that source feeds a remembered player host. The host is handed to videoPlayer with a
 * config rebuilt from the current orientation. The active menu and the options-sheet flag are held
 * here, and videoPlayer updates them through its callbacks. Closing disposes the host before
 * goBack runs.
 */
package app.chat.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.player.BottomSheet
import app.player.model.PlayerConfig
import app.player.model.PlayerMenu
import app.player.model.VideoFit
import app.videoplayer.ui.videoPlayer
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon

/** Full-screen video player with a close button. */
@Composable
fun ChatVideoScreen(url: String, goBack: () -> Unit) {
  // Absolute paths are played as local files
  val src =
    if (url.startsWith("/")) "file://$url" else url

  // The host is built only when src changes, so recompositions and layout passes reuse the same
  // player instead of restarting playback.
  val sheet =
    remember(src) {
      BottomSheet(
        mainUrl = src,
        autoPlay = true,
        videoFit = VideoFit.FIT,
        loop = false
      )
    }

  // Starts with no menu open; videoPlayer writes the chosen menu back through
  // activeOptionCallBack, so the state survives recomposition.
  var scope by remember {
    mutableStateOf(PlayerMenu.NONE)
  }

  // Drives showOptionsSheet, and videoPlayer toggles it through onShowOptionsSheet.
  var openSubtitleDialog by remember {
    mutableStateOf(false)
  }

  BoxWithConstraints(
    modifier =
      Modifier
        .fillMaxSize()
        .background(Color.Black)
  ) {

    // A square box counts as portrait: at 400 by 800 dp this is false, at 800 by 400 dp true, and
    // at 500 by 500 dp false.
    val landscape = maxWidth > maxHeight

    val config = PlayerConfig(
      showPlaybackMenu = true,
      showAppBackButton = true,
      showSubtitleMenu = true,
      autoHideControls = true,
      controlsHideDelaySeconds = 3,
      showSeekButtons = true,
      showAudioMenu = false,
      showLockButton = false,
      showCastButton = false,
      showPipButton = false,
      showDownloadButton = false,
      landscape = landscape,
      showNextButton = false,
      // The top row of controls sits under the close button, which holds the top end.
      topPadding = 56.dp
    )

    // Drawn first, so the IconButton placed after it in the same box draws over the video.
    videoPlayer(
      modifier = Modifier.fillMaxSize(),

      playerHost = sheet,

      playerConfig = config,

      isInLandscape = landscape,

      activeOption = scope,

      activeOptionCallBack = {
        scope = it
      },

      showOptionsSheet = openSubtitleDialog,

      onShowOptionsSheet = {
        openSubtitleDialog = it
      }
    )

    // The host is disposed before goBack, so the player is released even if goBack removes this
    // screen.
    IconButton(
      onClick = {
        sheet.dispose()
        goBack()
      },

      modifier =
        Modifier.align(Alignment.TopEnd).statusBarsPadding()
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
