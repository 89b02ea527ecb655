package app.videoplayer.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import app.player.BottomSheet
import app.player.model.PlatformType
import app.player.model.PlayerConfig
import app.player.model.PlayerMenu
import app.playback.AlternativeVideoPlayer
import app.player2.ChatStoreProvider
import app.player2.PlayerPlatform
import com.selvario.audio.PillKind
import n.c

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

    // Without a match for the host's title, render the platform-specific player inside the container.
    if (ChatStoreProvider.find(playerHost.title()) == null) {
        PlayerPlatform.Container(playerConfig.containerStyle(), playerHost.isFullScreen()) {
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
        // A title match takes this path, which receives no menu, options-sheet or chapter
        // callbacks.
        AlternativeVideoPlayer.Content(
            videoPlayerModifier = modifier,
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
    when (PlayerPlatform.current()) {
        PlatformType.Android, PlatformType.Ios -> VideoPlayerWithControl(
            modifier = if (playerHost.isFullScreen()) modifier else modifier,
            playerHost = playerHost,
            playerConfig = playerConfig,
            isInLandscape = isInLandscape,
            activeOption = activeOption,
            activeOptionCallBack = activeOptionCallBack,
            showOptionsSheet = showOptionsSheet,
            onShowOptionsSheet = onShowOptionsSheet,
            onChapterClickedCallback = onChapterClickedCallback
        )
        // In full screen, Desktop and Wasm drop the caller's modifier for Modifier.c(); Android
        // and iOS always receive the caller's modifier.
        PlatformType.Desktop -> DesktopVideoPlayer.Content(
            videoPlayerModifier = if (playerHost.isFullScreen()) Modifier.c() else modifier,
            playerHost = playerHost,
            playerConfig = playerConfig,
        )
        PlatformType.Wasm -> ChapterBookmarkViewModel.Content(
            videoPlayerModifier = if (playerHost.isFullScreen()) Modifier.c() else modifier,
            playerHost = playerHost,
            playerConfig = playerConfig,
        )
    }
}
