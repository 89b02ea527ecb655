/*
 * Shows a YouTube player inside a PlatformHost that receives two flags: whether the config
 * supports fullscreen and whether the sheet is fullscreen now. The content then picks a player by
 * platform: iOS and Android get the player with controls, while Wasm and desktop get the desktop
 * player.
 */
package app.playback

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.player.BottomSheet
import app.player.model.PlatformType
import app.player.model.PlayerConfig
import app.player.state.DesktopYouTubePlayer
import app.player2.PlatformHost
import n.c

@Composable
fun YouTubePlayerComposable(
  modifier: Modifier = Modifier,
  playerHost: BottomSheet,
  playerConfig: PlayerConfig = PlayerConfig(),
  isInLandscape: Boolean,
) {
  PlatformHost.Provider(
    fullscreenSupported = playerConfig.isFullscreenSupported(),
    isFullscreen = playerHost.isFullscreen(),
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
  when (PlatformHost.currentPlatform()) {
    PlatformType.Ios, PlatformType.Android -> {
      YoutubePlayerWithControl(
        // In fullscreen the caller's modifier is replaced by a fresh one.
        modifier = if (state.isFullscreen()) Modifier.c() else modifier,
        state = state,
        playerConfig = playerConfig,
        isInLandscape = isInLandscape
      )
    }

    // This path ignores isInLandscape and keeps the caller's modifier even in fullscreen.
    PlatformType.Wasm, PlatformType.Desktop -> {
      DesktopYouTubePlayer(modifier, state, playerConfig)
    }
  }
}
