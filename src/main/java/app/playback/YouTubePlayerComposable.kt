/*
 * Shows a YouTube player inside a PlatformHost that receives two flags: whether the config
 * supports fullscreen and whether the sheet is fullscreen now. The content then picks a player by
 * platform; on this build every platform gets the desktop player.
 */
package app.playback

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.player.BottomSheet
import app.player.model.PlatformType
import app.player.model.PlayerConfig
import app.hls.LandscapeOrientation
import app.hls.currentPlatform
import playerevent.DesktopYoutubeComposable

@Composable
fun YouTubePlayerComposable(
  modifier: Modifier = Modifier,
  playerHost: BottomSheet,
  playerConfig: PlayerConfig = PlayerConfig(),
  isInLandscape: Boolean,
) {
  LandscapeOrientation(
    enableFullEdgeToEdge = playerConfig.containerStyle(),
    isLandscape = playerHost.isFullscreen(),
  ) {
    YouTubePlayerContent(
      state = playerHost,
      modifier = modifier,
      playerConfig = playerConfig,
      isInLandscape = isInLandscape
    )
  }
}

@Composable
private fun YouTubePlayerContent(
  state: BottomSheet,
  modifier: Modifier,
  playerConfig: PlayerConfig,
  isInLandscape: Boolean,
) {
  // The platform is read here, inside the Provider's content.
  when (currentPlatform()) {
    // The mobile player with controls (YoutubePlayerWithControl) needs the old player host, which
    // this desktop build has not; every platform takes the desktop player, which ignores
    // isInLandscape and keeps the caller's modifier even in fullscreen.
    PlatformType.Ios, PlatformType.Android, PlatformType.Wasm, PlatformType.Desktop -> {
      DesktopYoutubeComposable(modifier, state, playerConfig)
    }
  }
}
