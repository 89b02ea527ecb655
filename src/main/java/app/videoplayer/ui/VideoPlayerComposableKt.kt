package app.videoplayer.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import app.player.BottomSheet
import app.player.model.PlatformType
import app.player.model.PlayerConfig
import app.player.model.PlayerMenu
import app.hls.LandscapeOrientation
import app.hls.currentPlatform
import app.hls.extractYouTubeId
import app.playback.YouTubePlayerComposable
import com.selvario.audio.PillKind
import androidx.compose.foundation.layout.fillMaxSize

@Composable
fun videoPlayer(
    modifier: Modifier = Modifier,
    playerHost: BottomSheet,
    playerConfig: PlayerConfig = PlayerConfig(),
    isInLandscape: Boolean,
    activeOption: PlayerMenu = PlayerMenu.NONE,
    activeOptionCallBack: (PlayerMenu) -> Unit = {},
    showOptionsSheet: Boolean,
    onShowOptionsSheet: (Boolean) -> Unit,
    onChapterClickedCallback: (() -> Unit)? = null
) {
    // Forward every audio event to the player host
    LaunchedEffect(playerHost) {
        // Collection lasts until playerHost changes or the player leaves the composition; each
        // event's value is ignored and only onAudioEvent is called.
        PillKind.events().collect {
            playerHost.onAudioEvent()
        }
    }

    // Stop the audio side whenever the host is not active
    LaunchedEffect(playerHost, playerHost.isActive()) {
        // Keyed on isActive, so this reruns on every change and stops audio once per switch to
        // inactive; becoming active again restarts nothing here.
        if (!playerHost.isActive()) {
            PillKind.stop()
        }
    }

    // Without a YouTube id in the host's address, render the platform-specific player inside the container.
    if (extractYouTubeId(playerHost.title()) == null) {
        LandscapeOrientation(playerConfig.containerStyle(), playerHost.isFullScreen()) {
            renderForPlatform(
                playerHost,
                modifier,
                playerConfig,
                isInLandscape,
                activeOption,
                activeOptionCallBack,
                showOptionsSheet,
                onShowOptionsSheet,
                onChapterClickedCallback
            )
        }
    } else {
        // A YouTube address takes this path, which receives no menu, options-sheet or chapter
        // callbacks.
        YouTubePlayerComposable(
            modifier = modifier,
            playerHost = playerHost,
            playerConfig = playerConfig,
            isInLandscape = isInLandscape,
        )
    }
}

// This helper chooses which platform-specific composable to use
@Composable
private fun renderForPlatform(
    playerHost: BottomSheet,
    modifier: Modifier,
    playerConfig: PlayerConfig,
    isInLandscape: Boolean,
    activeOption: PlayerMenu,
    activeOptionCallBack: (PlayerMenu) -> Unit,
    showOptionsSheet: Boolean,
    onShowOptionsSheet: (Boolean) -> Unit,
    onChapterClickedCallback: (() -> Unit)?
) {
    when (currentPlatform()) {
        // In full screen the desktop player drops the caller's modifier for fillMaxSize().
        PlatformType.Desktop, PlatformType.Android, PlatformType.Ios, PlatformType.Wasm -> DesktopVideoPlayer.Content(
            videoPlayerModifier = if (playerHost.isFullScreen()) Modifier.fillMaxSize() else modifier,
            playerHost = playerHost,
            playerConfig = playerConfig,
        )
    }
}
