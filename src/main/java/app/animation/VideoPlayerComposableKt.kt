package app.animation

import androidx.compose.runtime.Composable
import ar.Modifier
import app.hls.MediaUtils
import app.hls.PlayerUtils
import app.platform.Platform
import app.platform.PlayerConfig
import app.platform.SettingsPage
import app.playback.YouTubePlayerComposable
import app.player.PlayerViewModel
import o.c

/**
 * Main composable for video playback across all platforms.
 * Automatically detects YouTube URLs and routes to YouTubePlayerComposable.
 * Otherwise, routes to platform-specific player implementation (Desktop/iOS/Android/Web).
 *
 * @param modifier Compose modifier for styling/layout
 * @param playerHost PlayerViewModel containing the media source and display mode
 * @param playerConfig PlayerConfig controlling UI features
 * @param isInLandscape Whether the player is shown in landscape orientation
 * @param activeOption Currently selected settings option to display in playback controls
 * @param activeOptionCallBack Callback when a settings option is selected
 * @param showOptionsSheet Whether to show the options sheet
 * @param onShowOptionsSheet Callback to toggle options sheet visibility
 * @param onChapterClickedCallback Optional callback invoked when a chapter is clicked
 */
@Composable
fun VideoPlayerComposable(
    modifier: Modifier = Modifier,
    playerHost: PlayerViewModel,
    playerConfig: PlayerConfig = PlayerConfig(),
    isInLandscape: Boolean,
    activeOption: SettingsPage? = SettingsPage.NONE,
    activeOptionCallBack: (SettingsPage) -> Unit =  {},
    showOptionsSheet: Boolean,
    onShowOptionsSheet: (Boolean) -> Unit,
    onChapterClickedCallback: (() -> Unit?)? = null,
) {
    // Check if the source is a YouTube URL
    val youtubeVideoId = MediaUtils.extractYouTubeId(playerHost.source)

    // A non-null id sends the source to the YouTube player, which gets neither the settings
    // callbacks, the options sheet state nor the chapter callback.
    if (null != youtubeVideoId) {
        // Use YouTube player
        YouTubePlayerComposable(
            modifier = modifier,
            playerHost = playerHost,
            playerConfig = playerConfig,
            isInLandscape = isInLandscape,
        )
    } else {
        // Use regular video player
        PlayerUtils.LandscapeOrientation(playerConfig.isLandscapeAllowed, playerHost.isLandscape ) {
            // The platform alone picks the player; orientation only affects the modifier passed
            // below.
            when (PlayerUtils.currentPlatform()) {
                Platform.Ios, Platform.Android -> {
                    // Only iOS and Android get the full control set: settings option, options
                    // sheet and chapter callback. The caller's modifier is passed in either
                    // orientation.
                    VideoPlayerWithControl(
                        modifier = if (playerHost.isLandscape) modifier else modifier,
                        playerHost = playerHost,
                        playerConfig = playerConfig,
                        isInLandscape = isInLandscape,
                        activeOption = activeOption,
                        activeOptionCallBack = activeOptionCallBack,
                        showOptionsSheet = showOptionsSheet,
                        onShowOptionsSheet = onShowOptionsSheet,
                        onChapterClickedCallback = onChapterClickedCallback
                    )
                }
                Platform.Desktop -> {
                    // In landscape the caller's modifier is dropped and Modifier.c() is used
                    // instead; the settings and sheet parameters are not passed here.
                    DesktopVideoPlayer(
                        modifier = if (playerHost.isLandscape) Modifier.c() else modifier,
                        playerHost = playerHost,
                        playerConfig = playerConfig,
                    )
                }
                Platform.Wasm -> {
                    // Wasm follows the same landscape modifier rule as Desktop.
                    WasmVideoPlayer(
                        modifier = if (playerHost.isLandscape) Modifier.c() else modifier,
                        playerHost = playerHost,
                        playerConfig = playerConfig,
                    )
                }
            }
        }
    }
}
