/*
 * Renders desktop playback as a stack inside one Box, each child drawn over the one before: the
 * video surface, an error or buffering indicator, the fast-speed label, an optional watermark, the
 * control overlay and the option sheets. playerHost is the shared state. The surface reads the
 * address, pause flag, rate, fit, volume and track choices from it and writes time, length,
 * buffering, track lists and errors back through callbacks, while the controls and sheets read and
 * change the same object. Local Compose state holds only what this screen decides: control
 * visibility, lock, the open menu and fast speed.
 */
package app.videoplayer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import app.player.BottomSheet
import app.player.model.PlayerConfig
import app.player.model.PlayerMenu
import app.player2.CMPlayer
import app.player2.consumeSavedProgress
import app.playercontrols.FullControlComposable
import app.playercontrols.MovingWatermark
import app.playercontrols.PlayerOptionsBottomSheet
import app.playercontrols.SelectionBottomSheets
import kotlinx.coroutines.delay

/**
 * The desktop player: VLC's frames ([CMPlayer]) under the control overlay
 * ([FullControlComposable]) and its option sheets. A tap shows or hides the controls, a long
 * press plays at the configured fast speed while held; the position is saved when the player
 * leaves and resumed when it comes back.
 */
object DesktopVideoPlayer {

    @Composable
    fun Content(videoPlayerModifier: Modifier, playerHost: BottomSheet, playerConfig: PlayerConfig) {
        val showControls = remember { mutableStateOf(true) }
        // A counter used only as an effect key; each user interaction bumps it so the auto-hide
        // countdown starts over.
        val tapMark = remember { mutableStateOf(0) }
        var isScreenLocked by remember { mutableStateOf(false) }
        var activeOption by remember { mutableStateOf(PlayerMenu.NONE) }
        var showOptionsSheet by remember { mutableStateOf(false) }
        var fastSpeed by remember { mutableStateOf(false) }
        // Read from the host once, on first composition, and handed to the disposer below.
        val savedTitle = remember { mutableStateOf(playerHost.title()) }
        // Rebuilt when playerConfig changes, and shares the showControls and tapMark states with
        // this composable.
        val tapHandler = remember(playerConfig) { PlaybackTickHandler(playerConfig, showControls, tapMark) }

        // Keyed on playerHost, so the returned result's disposal runs when the host changes or
        // this composable leaves the screen.
        DisposableEffect(playerHost) { PlayerDisposer(playerConfig, playerHost, savedTitle) }

        // Once the length is known, a saved position is resumed.
        LaunchedEffect(playerHost, playerHost.duration() > 0f) {
            // The key is a Boolean, so this runs on first composition and again only when the
            // length goes from zero to positive, not on every length update; a null result means
            // no seek.
            consumeSavedProgress(playerHost, playerConfig)?.let { playerHost.seekTo(it) }
        }

        // The controls hide a few seconds after the last tap while the video plays.
        LaunchedEffect(showControls.value, tapMark.value, playerHost.isPaused) {
            // Any change to visibility, tapMark or pause cancels a pending delay and restarts it.
            // With a delay of 3 seconds, the controls vanish 3000 ms after the last interaction,
            // and never while paused or with auto-hide off.
            if (showControls.value && playerConfig.autoHideControls && !playerHost.isPaused) {
                delay(playerConfig.autoHideDelaySeconds * 1000L)
                showControls.value = false
            }
        }

        // The black background shows around the frame when the video does not fill the area.
        Box(
            videoPlayerModifier.background(Color.Black).pointerInput(playerConfig) {
                // The gesture block restarts when playerConfig changes. tryAwaitRelease suspends
                // until the finger lifts or the gesture is cancelled, so fast speed set by
                // onLongPress ends exactly on release.
                detectTapGestures(
                    onPress = { position ->
                        tapHandler.invokeWithTick(this, position)
                        tryAwaitRelease()
                        fastSpeed = false
                    },
                    onLongPress = { if (playerConfig.longPressSpeedEnabled && !isScreenLocked) fastSpeed = true },
                )
            },
            contentAlignment = Alignment.Center,
        ) {
            // Current time is dropped while the user drags the slider, so playback does not
            // overwrite the dragged position. Speed is the long-press speed while held, otherwise
            // the host's rate.
            CMPlayer(
                modifier = Modifier.fillMaxSize(),
                url = playerHost.url,
                isPause = playerHost.isPaused,
                onExternalPlayPauseChanged = { playerHost.isPaused = it },
                totalTime = { playerHost.totalTime = it },
                currentTime = { if (!playerHost.isSliding) playerHost.currentTime = it },
                isSliding = playerHost.isSliding,
                seekToTime = playerHost.seekTarget,
                speed = if (fastSpeed) playerConfig.longPressSpeed else playerHost.rate(),
                size = playerHost.fit(),
                bufferCallback = { playerHost.isBuffering = it },
                bufferedProgress = { playerHost.bufferedProgress = it },
                didEndVideo = { playerHost.isPaused = true },
                loop = playerHost.loop,
                volume = playerHost.volume(),
                isLiveStream = playerConfig.isLive,
                isPipMode = false,
                onPipModeChanged = {},
                error = { playerHost.errorMessage = it.message },
                headers = playerHost.headers,
                drmConfig = playerHost.drmConfig,
                type = null,
                hlsId = null,
                pv = null,
                videoInfoData = null,
                selectedQuality = playerHost.selectedQuality(),
                selectedAudioTrack = playerHost.selectedAudioTrack(),
                selectedSubTitle = playerHost.selectedSubtitle(),
                audioList = { playerHost.audioList = it },
                subtitlesList = { playerHost.subtitleList = it },
                qualityList = { playerHost.qualityList = it },
            )

            // An error replaces the spinner; the spinner shows only while buffering and not
            // paused.
            val error = playerHost.errorMessage
            if (error != null) {
                Text(error, color = Color.White, modifier = Modifier.padding(16.dp))
            } else if (playerHost.isBuffering && !playerHost.isPaused) {
                CircularProgressIndicator(color = Color.White)
            }
            if (fastSpeed) {
                // The label is the configured long-press speed followed by "x".
                Text("${playerConfig.longPressSpeed}x ▶▶", color = Color.White, modifier = Modifier.align(Alignment.TopCenter).padding(16.dp))
            }

            // Drawn above the video but below the controls, and only when the config has a
            // watermark.
            playerConfig.watermark?.let { MovingWatermark(Modifier.fillMaxSize(), it) }

            // Skip buttons move by seekStepSeconds from the current position: at 100 s with a step
            // of 10, backward seeks to 90. A null slider time is ignored.
            FullControlComposable(
                playerHost = playerHost,
                playerConfig = playerConfig,
                showControls = showControls.value,
                isScreenLocked = isScreenLocked,
                activeOption = activeOption,
                bufferedProgress = playerHost.bufferedProgress,
                activeOptionCallBack = { activeOption = it },
                onBackwardToggle = { playerHost.seekTo(playerHost.currentPosition() - playerConfig.seekStepSeconds) },
                onForwardToggle = { playerHost.seekTo(playerHost.currentPosition() + playerConfig.seekStepSeconds) },
                onChangeSliderTime = { time -> time?.let { playerHost.currentTime = it } },
                onLockScreenToggle = { isScreenLocked = it },
                userInteractionCallback = { tapMark.value += 1 },
                isInLandscape = true,
                showOptionsSheet = showOptionsSheet,
                onShowOptionsSheet = { showOptionsSheet = it },
            )

            if (showOptionsSheet) {
                // Quality, audio and subtitle rows appear only when the host has such lists.
                // Resize flips FIT and FILL. Choosing an option records it and closes this sheet,
                // so the matching selection sheet can open.
                PlayerOptionsBottomSheet(
                    playerConfig = playerConfig,
                    onDismiss = { showOptionsSheet = false },
                    showQualityControl = playerHost.qualities().isNotEmpty(),
                    showAudioControl = playerHost.audioTracks().isNotEmpty(),
                    showSubTitleControl = playerHost.subtitles().isNotEmpty(),
                    isMute = playerHost.isMuted,
                    onResizeScreenToggle = { playerHost.setFit(if (playerHost.fit() == app.player.model.VideoFit.FIT) app.player.model.VideoFit.FILL else app.player.model.VideoFit.FIT) },
                    selectedSize = playerHost.fit(),
                    onMuteToggle = { playerHost.toggleMute() },
                    activeOption = activeOption,
                    activeOptionCallBack = {
                        activeOption = it
                        showOptionsSheet = false
                    },
                )
            }
            // Always composed; it gets the open option and resets it through the callback.
            SelectionBottomSheets(playerHost, playerConfig, activeOption) { activeOption = it }
        }
    }
}
