/*
 * Hosts an embedded video player driven by a PlayerController and keeps it in step with the
 * PlayerViewModel's URL, pause, mute, volume, speed and pending-seek state, while layering
 * gestures, a loading cover, a speed badge and the full control overlay on top. Changes to host
 * state start LaunchedEffects that send controller commands from coroutines. The controller's
 * state is read on every recomposition, which writes position and duration back to the host,
 * handles the end of playback and applies the initial settings once per video. Tap toggles the
 * controls, a long press boosts speed until the finger lifts, and a vertical drag on the right
 * edge changes the volume.
 */
package app.playback

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.platform.GestureIndicator
import app.platform.PlaybackSpeed
import app.platform.PlayerConfig
import app.player.PlayerViewModel
import app.util.LoaderColor
import app.util.extractVideoId
import app.util.rememberAppLifecycleObserver
import app.util.resolveStartPosition
import app.video.controls.FullControlComposable
import app.video.controls.MovingWatermark
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import net.engawapg.lib.zoomable.rememberZoomState
import net.engawapg.lib.zoomable.zoomable
import playerevent.EmbeddedPlayer
import playerevent.PlayerController
import playerevent.PlayerEvent
import playerevent.PlayerState
import kotlin.time.DurationUnit
import kotlin.time.TimeSource
import kotlin.time.toDuration

@Composable
fun YoutubePlayerWithControl(
    modifier: Modifier,
    playerHost: PlayerViewModel,
    playerConfig: PlayerConfig,
    isInLandscape: Boolean,
    showOptionsSheet: Boolean = false,
    onShowOptionsSheet: (Boolean) -> Unit = {},
) {
    val scope = rememberCoroutineScope()
    val controller = remember { PlayerController() }
    // When true, zoom, the long-press boost and the volume strip are all disabled; only
    // FullControlComposable's lock callback changes it.
    var isLocked by remember { mutableStateOf(false) }

    var loading by remember { mutableStateOf(true) }
    // Mirrors playerHost.isPaused on each recomposition so the background callback reads the pause
    // state from before the app left the foreground.
    var wasPaused by remember { mutableStateOf(playerHost.isPaused) }
    // Gates the one-time mute, play and speed sync done on the first Playing state; it is reset
    // whenever the video URL changes.
    var playerReady by remember { mutableStateOf(false) }
    // The Playing branch runs on every recomposition while the state still reports ENDED, so this
    // flag keeps the end handling from repeating.
    var handlingEnd by remember { mutableStateOf(false) }
    var controlsVisible by remember { mutableStateOf(playerConfig.showControls) }
    var volumeDragging by remember { mutableStateOf(false) }
    // Drag travel accumulated since the drag began, in pixels; together with dragStartVolume it
    // makes the volume depend on total travel rather than on each step.
    var dragAmount by remember { mutableStateOf(0f) }
    var dragStartVolume by remember { mutableStateOf(0f) }
    var gestureIndicator by remember { mutableStateOf(GestureIndicator.NONE) }
    var speedBoostActive by remember { mutableStateOf(false) }
    val timeSource = remember { TimeSource.Monotonic }
    // Monotonic mark of the last user interaction, compared against the auto-hide delay.
    var lastInteraction by remember { mutableStateOf(timeSource.markNow()) }

    // Shows the controls and restarts the auto-hide countdown
    val resetControlsTimer = remember(playerConfig) {
        {
            // When showControls is off this does nothing, so controls stay hidden.
            if (playerConfig.showControls) {
                lastInteraction = timeSource.markNow()
                controlsVisible = true
            }
        }
    }

    // A non-null override forces visibility each time it changes; null leaves the current
    // visibility alone.
    LaunchedEffect(playerConfig.controlsVisibleOverride) {
        playerConfig.controlsVisibleOverride?.let { controlsVisible = it }
    }

    if (playerConfig.showControls && playerConfig.autoHideControls) {
        // Keyed on both values, so a fresh interaction cancels the pending wait and starts a new
        // one. With a 3 s delay, a tap at 0 s and another at 2 s hide the controls at 5 s. Nothing
        // is hidden while the host reports a seek in progress.
        LaunchedEffect(controlsVisible, lastInteraction) {
            if (controlsVisible) {
                val hideAfter = playerConfig.autoHideDelaySeconds.toDuration(DurationUnit.SECONDS)
                delay(hideAfter.inWholeMilliseconds)
                if (!playerHost.isSeeking && lastInteraction.elapsedNow() >= hideAfter) {
                    controlsVisible = false
                }
            }
        }
    }

    // Runs in the composition body, so it refreshes on every recomposition rather than inside an
    // effect.
    wasPaused = playerHost.isPaused
    // Clears the config's refresh flag each time this composes.
    playerConfig.setNeedsRefresh(false)

    val lifecycleObserver = rememberAppLifecycleObserver()
    LaunchedEffect(Unit) {
        // Pauses only if playback was running when the app moved to the background; coming back to
        // the foreground does not resume it.
        lifecycleObserver.observe { movedToBackground ->
            if (movedToBackground && !wasPaused) {
                playerHost.pause()
            }
        }
    }
    // Stops the lifecycle observer when this composable leaves the composition.
    DisposableEffect(Unit) {
        onDispose { lifecycleObserver.stop() }
    }

    LaunchedEffect(playerHost.videoUrl) {
        playerReady = false
        // Falls back to the raw URL when no video ID can be extracted from it.
        val videoId = extractVideoId(playerHost.videoUrl) ?: playerHost.videoUrl
        scope.launch { controller.loadVideo(videoId) }
    }

    LaunchedEffect(controller.isPlaying) {
        // Reports the controller's playing flag back to the host.
        playerHost.updatePlaying(controller.isPlaying)
    }

    LaunchedEffect(playerHost.pendingSeek) {
        // The seek is truncated to whole seconds. Clearing pendingSeek afterwards restarts this
        // effect with null, which does nothing, and lets the same value be requested again.
        playerHost.pendingSeek?.let { seconds ->
            scope.launch {
                controller.seekTo(seconds.toInt().toDuration(DurationUnit.SECONDS))
                playerHost.pendingSeek = null
            }
        }
    }

    // When playback ends: rewind, then either replay (looping) or stay paused
    fun handlePlaybackState(playbackState: PlayerEvent.StateChanged.PlaybackState) {
        // Playback states other than ENDED are ignored.
        if (playbackState == PlayerEvent.StateChanged.PlaybackState.ENDED) {
            if (handlingEnd) return
            handlingEnd = true
            playerHost.onVideoEnded()
            scope.launch {
                if (playerHost.isLooping) {
                    controller.seekTo(0.toDuration(DurationUnit.SECONDS))
                    controller.play()
                } else {
                    controller.seekTo(0.toDuration(DurationUnit.SECONDS))
                    if (!playerHost.isPaused) {
                        playerHost.pause()
                    }
                }
                // Keeps the guard up for one second so ENDED reports that arrive during the rewind
                // are ignored.
                delay(1000L)
                handlingEnd = false
            }
        }
    }

    // Called each time the Playing branch runs, so a seek is issued whenever resolveStartPosition
    // returns a non-null value; fractions of a second are dropped.
    fun seekToStartPosition() {
        val startSeconds = resolveStartPosition(playerHost, playerConfig)
        if (startSeconds != null) {
            scope.launch {
                controller.seekTo(startSeconds.toInt().toDuration(DurationUnit.SECONDS))
            }
        }
    }

    var lastVideoUrl by remember { mutableStateOf(playerHost.videoUrl) }
    DisposableEffect(playerHost.videoUrl) {
        onDispose {
            if (lastVideoUrl != playerHost.videoUrl) {
                lastVideoUrl = playerHost.videoUrl
            }
        }
    }

    // Does nothing unless the controller is Playing; the first Playing state calls it again when
    // the player becomes ready.
    fun applyPlaybackSpeed() {
        scope.launch {
            if (controller.state is PlayerState.Playing) {
                val rate = when (playerHost.playbackSpeed) {
                    PlaybackSpeed.X0_25 -> 0.25f
                    PlaybackSpeed.X0_5 -> 0.5f
                    PlaybackSpeed.X0_75 -> 0.75f
                    PlaybackSpeed.X1 -> 1.0f
                    PlaybackSpeed.X1_25 -> 1.25f
                    PlaybackSpeed.X1_5 -> 1.5f
                    PlaybackSpeed.X1_75 -> 1.75f
                    PlaybackSpeed.X2 -> 2.0f
                }
                controller.setPlaybackRate(rate)
            }
        }
    }

    // Vertical drag adjusts the volume; 600px of travel spans the full range
    val volumeGestureModifier = Modifier.pointerInput(Unit) {
        // Dragging up gives a negative delta and raises the volume. From 0.5, dragging up 300 px
        // gives change -0.5 and volume 1.0. Dragging down 600 px gives 0.5 - 1.0, which is clamped
        // to 0 and mutes.
        detectVerticalDragGestures(
            onDragStart = {
                volumeDragging = true
                dragAmount = 0f
                dragStartVolume = playerHost.volume
            },
            onDragEnd = { volumeDragging = false },
            onVerticalDrag = { _, delta ->
                dragAmount += delta
                val change = dragAmount / 600f
                val newVolume = (dragStartVolume - change).coerceIn(0f, 1f)
                if (newVolume != playerHost.volume) {
                    playerHost.volume = newVolume
                    // Any volume above zero unmutes, so dragging up from silence brings the sound
                    // back.
                    if (newVolume > 0f) {
                        playerHost.unmute()
                    } else {
                        playerHost.mute()
                    }
                }
            }
        )
    }

    LaunchedEffect(Unit) {
        // Drag steps change volume many times a second; only a value that holds for 120 ms and
        // differs from the last one reaches the controller.
        snapshotFlow { playerHost.volume }
            .distinctUntilChanged()
            .debounce(120L)
            .collect { controller.setVolume(it) }
    }

    // Ends the long-press speed boost when the finger is lifted
    val longPressModifier = Modifier.pointerInput(
        playerConfig.longPressSpeedEnabled,
        isLocked,
        playerConfig.longPressSpeed
    ) {
        // Installs no gesture detection while the boost is disabled or the player is locked; the
        // keys restart this block when either setting changes.
        if (!playerConfig.longPressSpeedEnabled || isLocked) return@pointerInput
        awaitEachGesture {
            // Does not require an unconsumed down, so it still sees presses that the zoomable
            // modifier has already consumed.
            awaitFirstDown(requireUnconsumed = false)
            waitForUpOrCancellation()
            // Restores the host's selected speed once the boosted press ends or is cancelled.
            if (speedBoostActive) {
                speedBoostActive = false
                applyPlaybackSpeed()
            }
        }
    }

    // Evaluated during every recomposition, so the branches below repeat whenever the controller
    // state is read again.
    when (val state = controller.state) {
        is PlayerState.Failed -> loading = false
        PlayerState.Loading -> loading = true
        is PlayerState.Playing -> {
            playerHost.currentPosition = state.currentTime.inWholeSeconds
            // Duration is not updated while the host reports a seek in progress.
            if (!playerHost.isSeeking) {
                playerHost.duration = state.duration.inWholeSeconds
            }
            handlePlaybackState(state.playbackState)
            seekToStartPosition()
            if (!playerReady) {
                playerReady = true
                // Brings the fresh player in line with the host's mute and pause state before the
                // speed is applied.
                scope.launch {
                    if (playerHost.isMuted) {
                        controller.mute()
                    } else {
                        controller.unmute()
                    }
                    if (playerHost.isPaused) {
                        controller.pause()
                    } else {
                        controller.play()
                    }
                }
                applyPlaybackSpeed()
            }
            loading = false
        }
        // An idle controller gets a load request from the composition body.
        PlayerState.Idle -> {
            scope.launch {
                val videoId = extractVideoId(playerHost.videoUrl) ?: playerHost.videoUrl
                controller.loadVideo(videoId)
            }
        }
    }

    // Keeps the controller's play or pause state in line with the host's flag.
    LaunchedEffect(playerHost.isPaused) {
        scope.launch {
            if (playerHost.isPaused) {
                controller.pause()
            } else {
                controller.play()
            }
        }
    }

    // Keeps the controller's mute state in line with the host's flag.
    LaunchedEffect(playerHost.isMuted) {
        scope.launch {
            if (playerHost.isMuted) {
                controller.mute()
            } else {
                controller.unmute()
            }
        }
    }

    LaunchedEffect(playerHost.playbackSpeed) {
        applyPlaybackSpeed()
    }

    // Zoom is capped at 3x and goes back to 1x whenever the display mode changes.
    val zoomState = rememberZoomState(maxScale = 3f)
    LaunchedEffect(playerHost.displayMode) {
        zoomState.reset()
    }

    // Clipping keeps zoomed content inside the player's bounds.
    Box(modifier = modifier.clipToBounds()) {
        Box(
            modifier = modifier
                .zoomable(
                    zoomState,
                    zoomEnabled = !isLocked && playerConfig.zoomEnabled,
                    enableOneFingerZoom = false,
                    onTap = {
                        if (playerConfig.showControls) {
                            // Any tap also clears the gesture indicator.
                            controlsVisible = !controlsVisible
                            gestureIndicator = GestureIndicator.NONE
                        }
                    },
                    onLongPress = {
                        if (playerConfig.longPressSpeedEnabled && !isLocked) {
                            // Hides the controls and switches to the configured boost rate until
                            // the press ends.
                            speedBoostActive = true
                            controlsVisible = false
                            scope.launch { controller.setPlaybackRate(playerConfig.longPressSpeed) }
                        }
                    }
                )
                .then(longPressModifier)
        ) {
            EmbeddedPlayer(modifier, controller)

            playerConfig.watermark?.let {
                MovingWatermark(Modifier.matchParentSize(), it)
            }

            // Transparent layer above the embedded player
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(Color.Transparent)
                    .pointerInput(Unit) {
                        // Receives every pointer event without consuming any; the loop ends only
                        // when the pointer input is cancelled.
                        awaitPointerEventScope {
                            while (true) {
                                awaitPointerEvent()
                            }
                        }
                    }
            )

            // The volume strip covers the right 30% of the width and is removed while locked.
            if (!isLocked && playerConfig.volumeGestureEnabled) {
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .fillMaxWidth(0.3f)
                        .align(Alignment.CenterEnd)
                        .then(volumeGestureModifier)
                )
            }

            // A black cover with a spinner hides the player until a Playing or Failed state clears
            // loading.
            if (loading) {
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .background(Color.Black)
                        .wrapContentSize(Alignment.Center)
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .size(80.dp)
                            .scale(1.5f)
                            .wrapContentSize(Alignment.Center),
                        color = LoaderColor
                    )
                }
            }
        }

        AnimatedVisibility(
            visible = speedBoostActive,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 32.dp),
            enter = fadeIn(tween(150)) + scaleIn(tween(150), initialScale = 0.7f),
            exit = fadeOut(tween(200)) + scaleOut(tween(200), targetScale = 0.7f)
        ) {
            Row(
                modifier = Modifier
                    .background(Color.Black.copy(alpha = 0.7f), RoundedCornerShape(50))
                    .padding(horizontal = 20.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Default.FastForward,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = Color.White
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = (if (playerConfig.longPressSpeed % 1f == 0f) {
                        playerConfig.longPressSpeed.toInt().toString()
                    } else {
                        playerConfig.longPressSpeed.toString()
                    }) + "x",
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        FullControlComposable(
            playerHost,
            playerConfig,
            controlsVisible,
            isLocked,
            volumeDragging,
            gestureIndicator,
            0f,
            { gestureIndicator = it },
            {
                // Skips forward from the host's current position with no clamping here; at 100 s
                // with a 10 s step it seeks to 110 s.
                scope.launch {
                    controller.seekTo(
                        (playerHost.currentPosition + playerConfig.seekStepSeconds)
                            .toDuration(DurationUnit.SECONDS)
                    )
                }
            },
            {
                // Skips back by the same step; at 5 s with a 10 s step the requested target is -5
                // s.
                scope.launch {
                    controller.seekTo(
                        (playerHost.currentPosition - playerConfig.seekStepSeconds)
                            .toDuration(DurationUnit.SECONDS)
                    )
                }
            },
            { position: Float? ->
                if (position != null) {
                    // Null positions are ignored; other values are truncated to whole seconds
                    // before seeking.
                    scope.launch {
                        controller.seekTo(position.toInt().toDuration(DurationUnit.SECONDS))
                    }
                }
            },
            { isLocked = it },
            { _: Boolean -> resetControlsTimer() },
            isInLandscape,
            showOptionsSheet,
            onShowOptionsSheet
        )
    }
}
