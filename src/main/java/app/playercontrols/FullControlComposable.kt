/*
 * Draws the player's control overlay and its option picker sheets. FullControlComposable stacks a
 * dimmed backdrop under the top, center and bottom control rows. It picks either a compact or a
 * full bottom bar, or a lock-screen variant, reads playback state from playerHost, and sends taps
 * back to it or to the caller's callbacks. A local isSeeking flag hides everything while a seek
 * runs and clears itself half a second later. SelectionBottomSheets shows one list sheet for the
 * active PlayerMenu. Each sheet bolds the current entry, opens scrolled near it, and resets the
 * menu to NONE after a pick or a dismissal.
 */
package app.playercontrols

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeMute
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import app.player.BottomSheet
import app.player.model.PlayerConfig
import app.player.model.PlayerMenu
import app.player.model.PlaybackSpeed
import app.player.model.VideoFit
import app.player2.AudioOption
import app.player2.PlaylistTrack
import app.player2.SubTitleOption
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The order of this list is the row order in the speed sheet, and each enum name serves as a
 * lazy-list key. A speed missing here gets no row, and its index lookup returns -1, so the sheet
 * opens at the top.
 */
private val speedLabels = listOf(
    PlaybackSpeed.X0_25 to "0.25x",
    PlaybackSpeed.X0_5 to "0.5x",
    PlaybackSpeed.X0_75 to "0.75x",
    PlaybackSpeed.X1 to "Normal",
    PlaybackSpeed.X1_25 to "1.25x",
    PlaybackSpeed.X1_5 to "1.5x",
    PlaybackSpeed.X1_75 to "1.75x",
    PlaybackSpeed.X2 to "2x",
)

/**
 * Most control actions end with userInteractionCallback(false) after acting on playerHost. The
 * seek-start, slider and seekTo lambdas do not make that call.
 */
@Composable
fun FullControlComposable(
    playerHost: BottomSheet,
    playerConfig: PlayerConfig,
    showControls: Boolean,
    isScreenLocked: Boolean,
    showVolumeControl: Boolean = false,
    activeOption: PlayerMenu,
    bufferedProgress: Float,
    activeOptionCallBack: (PlayerMenu) -> Unit = {},
    onBackwardToggle: () -> Unit,
    onForwardToggle: () -> Unit,
    onChangeSliderTime: (Float?) -> Unit,
    onLockScreenToggle: (Boolean) -> Unit,
    userInteractionCallback: (Boolean) -> Unit,
    isInLandscape: Boolean,
    showOptionsSheet: Boolean,
    onShowOptionsSheet: (Boolean) -> Unit,
    onChapterClickedCallback: (() -> Unit)? = null,
) {
    // The union covers whichever is larger of the system bars and the display cutout on each side.
    // Start and end are measured in left-to-right terms, so start is always the left edge.
    val insets = WindowInsets.systemBars.union(WindowInsets.displayCutout)
    val topInset = insets.asPaddingValues().calculateTopPadding()
    val bottomInset = insets.asPaddingValues().calculateBottomPadding()
    val startInset = insets.asPaddingValues().calculateStartPadding(LayoutDirection.Ltr)
    val endInset = insets.asPaddingValues().calculateEndPadding(LayoutDirection.Ltr)
    // This is remembered across recompositions. The seek-start lambdas set it, and a coroutine on
    // the composition scope clears it; that coroutine is cancelled if this composable leaves the
    // tree.
    var isSeeking by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    Box {
        // The backdrop fades in only while controls are shown and no seek is running. Its darkness
        // comes from the config's alpha.
        AnimatedVisibility(
            visible = showControls && !isSeeking,
            modifier = Modifier,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = playerConfig.backgroundAlpha()))
            )
        }

        // In full screen the controls keep clear of the system bars and the display cutout.
        Box(
            modifier = Modifier.then(
                if (playerHost.isFullScreen()) Modifier.padding(top = topInset, bottom = bottomInset) else Modifier
            )
        ) {
            // With the screen unlocked, the full control set is drawn. With it locked, only the
            // lock button can appear. While seeking, neither branch runs, so no controls are drawn
            // at all.
            if (!isScreenLocked && !isSeeking) {
                // The arguments are positional. The close action hides the host, the lock action
                // flips the lock flag, and the fit action swaps FIT and FILL. Whether the quality,
                // audio and subtitle lists are non-empty is also passed through.
                TopControls(
                    playerConfig,
                    if (playerHost.isFullScreen()) PaddingValues(start = startInset, end = endInset) else PaddingValues(),
                    playerHost.isTopBarEnabled(),
                    { invokeAndDismiss(playerHost, userInteractionCallback) },
                    showControls,
                    {
                        // The requested state is the inverse of the current lock flag, so the same
                        // lambda toggles both ways.
                        onLockScreenToggle(!isScreenLocked)
                        userInteractionCallback(false)
                    },
                    { toggleVideoFit(playerHost, userInteractionCallback) },
                    playerHost.fit(),
                    playerHost.qualities().isNotEmpty(),
                    playerHost.audioTracks().isNotEmpty(),
                    playerHost.subtitles().isNotEmpty(),
                    activeOption,
                    activeOptionCallBack,
                    showOptionsSheet,
                    onShowOptionsSheet,
                )

                // Play/pause goes straight to the host. Backward and forward go to the caller's
                // callbacks. Each then reports interaction with false.
                CenterControls(
                    playerConfig,
                    !playerHost.isPlaying(),
                    {
                        playerHost.togglePlayPause()
                        userInteractionCallback(false)
                    },
                    {
                        onBackwardToggle()
                        userInteractionCallback(false)
                    },
                    {
                        onForwardToggle()
                        userInteractionCallback(false)
                    },
                    showControls,
                )

                // The config decides between the compact and full bottom bars. Both receive the
                // same seek-start behaviour, which hides the controls for 500 ms.
                if (playerConfig.useCompactControls()) {
                    CompactBottomControls(
                        playerConfig,
                        if (playerHost.isFullScreen()) PaddingValues(start = startInset, end = endInset) else PaddingValues(),
                        playerHost.isFullScreen(),
                        {
                            // Controls stay hidden while a seek is in progress.
                            isSeeking = true
                            // Each seek start launches its own reset. If seeks start at 0 ms and
                            // 300 ms, the first coroutine clears the flag at 500 ms, before the
                            // second one finishes.
                            playerHost.startSeeking()
                            scope.launch {
                                delay(500)
                                isSeeking = false
                            }
                        },
                    )
                } else {
                    // The full bar gets position, duration and buffered progress on each
                    // recomposition. Slider changes go to the caller, while seek requests go
                    // directly to playerHost.seekTo.
                    BottomControls(
                        playerConfig,
                        if (playerHost.isFullScreen()) {
                            PaddingValues(start = startInset, end = endInset)
                        } else {
                            // Outside full screen only a bottom inset is applied, and only in
                            // landscape. For example, a 24 dp navigation bar in landscape gives 24
                            // dp of bottom padding, and in portrait it gives 0 dp.
                            PaddingValues(bottom = if (isInLandscape) bottomInset else 0.dp)
                        },
                        playerHost.currentPosition(),
                        playerHost.duration(),
                        showControls,
                        playerHost.isFullScreen(),
                        bufferedProgress,
                        {
                            // Controls stay hidden while a seek is in progress.
                            isSeeking = true
                            playerHost.startSeeking()
                            scope.launch {
                                delay(500)
                                isSeeking = false
                            }
                        },
                        onChangeSliderTime,
                        { playerHost.seekTo(it) },
                        {
                            // The requested full-screen state is forwarded to the host unchanged,
                            // then interaction is reported as false.
                            playerHost.setFullScreen(it)
                            userInteractionCallback(false)
                        },
                        onChapterClickedCallback,
                    )
                }

                // The volume panel sits at the vertical center of the left edge. In full screen it
                // is pushed further in by the start inset, on top of the fixed 16 dp.
                if (showVolumeControl) {
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .padding(start = 16.dp)
                            .then(if (playerHost.isFullScreen()) Modifier.padding(start = startInset) else Modifier)
                            .width(40.dp)
                            .height(160.dp)
                            .background(Color.Black.copy(alpha = 0.7f), RoundedCornerShape(20.dp))
                            .padding(10.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Column(
                            modifier = Modifier.fillMaxHeight(),
                            verticalArrangement = Arrangement.SpaceBetween,
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // SpaceBetween puts the volume-up icon at the top and the mute icon at
                            // the bottom, with the bar between them.
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.VolumeUp,
                                contentDescription = "Volume Up",
                                tint = Color.White,
                            )
                            // The track is 80 dp tall, and its fill is bottom-aligned so it grows
                            // upward. For example, a volume of 0.5 gives a 40 dp fill and 1.0
                            // fills the track.
                            Box(
                                modifier = Modifier
                                    .height(80.dp)
                                    .width(8.dp)
                                    .background(Color.Gray, RoundedCornerShape(4.dp)),
                                contentAlignment = Alignment.BottomCenter,
                            ) {
                                // Filled part of the bar follows the current volume.
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height((80 * playerHost.volume()).dp)
                                        .background(Color.White, RoundedCornerShape(4.dp))
                                )
                            }
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.VolumeMute,
                                contentDescription = "Volume Mute",
                                tint = Color.White,
                            )
                        }
                    }
                }
            } else if (isScreenLocked && !isSeeking) {
                // When locked, the lock button is the only control, and only if the config allows
                // it. Its action flips the lock flag back.
                if (playerConfig.showLockButton()) {
                    LockScreenControls(
                        playerConfig,
                        showControls,
                        { onLockScreenToggle(!isScreenLocked) },
                        if (playerHost.isFullScreen()) PaddingValues(start = startInset, end = endInset) else PaddingValues(),
                    )
                }
            }
        }
    }
}

/**
 * Exactly one sheet is composed for the active menu, and NONE composes nothing. Picking an entry
 * applies it to playerHost and then sets the menu to NONE, which removes the sheet on the next
 * composition. Dismissing sets NONE without changing anything.
 */
@Composable
fun SelectionBottomSheets(
    playerHost: BottomSheet,
    playerConfig: PlayerConfig,
    activeOption: PlayerMenu,
    activeOptionCallBack: (PlayerMenu) -> Unit,
) {
    when (activeOption) {
        PlayerMenu.SPEED -> {
            SpeedSheet(
                selectedSpeed = playerHost.speed(),
                onSelect = {
                    playerHost.setSpeed(it)
                    activeOptionCallBack(PlayerMenu.NONE)
                },
                onDismiss = { activeOptionCallBack(PlayerMenu.NONE) },
            )
        }

        PlayerMenu.QUALITY -> {
            QualitySheet(
                qualities = playerHost.qualities(),
                selectedQuality = playerHost.selectedQuality(),
                onSelect = {
                    playerHost.setQuality(it)
                    activeOptionCallBack(PlayerMenu.NONE)
                },
                onDismiss = { activeOptionCallBack(PlayerMenu.NONE) },
            )
        }

        PlayerMenu.AUDIO_TRACK -> {
            AudioTrackSheet(
                tracks = playerHost.audioTracks(),
                selectedTrack = playerHost.selectedAudioTrack(),
                onSelect = {
                    playerHost.setAudioTrack(it)
                    activeOptionCallBack(PlayerMenu.NONE)
                },
                onDismiss = { activeOptionCallBack(PlayerMenu.NONE) },
            )
        }

        PlayerMenu.SUBTITLES -> {
            SubtitleSheet(
                subtitles = playerHost.subtitles(),
                selectedSubtitle = playerHost.selectedSubtitle(),
                onSelect = {
                    playerHost.setSubtitle(it)
                    activeOptionCallBack(PlayerMenu.NONE)
                },
                onDismiss = { activeOptionCallBack(PlayerMenu.NONE) },
            )
        }

        PlayerMenu.NONE -> Unit
    }
}

@Composable
private fun SpeedSheet(
    selectedSpeed: PlaybackSpeed,
    onSelect: (PlaybackSpeed) -> Unit,
    onDismiss: () -> Unit,
) {
    // This gives -1 when the current speed is not in the list. For example, X1 sits at index 3, so
    // the list opens with index 1 first. Index 0 or -1 both clamp to 0.
    val selectedIndex = speedLabels.indexOfFirst { (speed, _) -> speed == selectedSpeed }
    // Start scrolled so the selected entry shows with two entries above it.
    val listState = rememberLazyListState((selectedIndex.coerceAtLeast(0) - 2).coerceAtLeast(0))

    // Visibility is always true here, because the sheet is shown or hidden by whether
    // SelectionBottomSheets composes it at all.
    PlayerSheet(
        visible = true,
        onDismiss = onDismiss,
        title = "Playback Speed",
        maxHeight = 380.dp,
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(vertical = 4.dp),
        ) {
            // Enum names are unique, so the lazy keys never collide.
            items(speedLabels, key = { it.first.name }) { (speed, label) ->
                Text(
                    text = label,
                    fontWeight = if (speed == selectedSpeed) FontWeight.Bold else FontWeight.Normal,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onSelect(speed) }
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                )
            }
        }
    }
}


@Composable
private fun QualitySheet(
    qualities: List<PlaylistTrack>,
    selectedQuality: PlaylistTrack?,
    onSelect: (PlaylistTrack) -> Unit,
    onDismiss: () -> Unit,
) {
    // The Auto row is a placeholder track with value 0.0. It is remembered once and prepended to
    // the list again whenever the qualities list changes. Picking it hands this placeholder to
    // setQuality.
    val autoQuality = remember { PlaylistTrack(0.0, "Auto", "") }
    val items = remember(qualities) {
        listOf(autoQuality) + qualities
    }

    // A null selection matches any entry whose value is 0.0. Because Auto is first, indexOfFirst
    // lands on it.
    val selectedIndex = items.indexOfFirst { q ->
        selectedQuality == q || (q.value == 0.0 && selectedQuality == null)
    }

    val listState = rememberLazyListState((selectedIndex.coerceAtLeast(0) - 2).coerceAtLeast(0))

    PlayerSheet(
        visible = true,
        onDismiss = onDismiss,
        title = "Quality",
        maxHeight = 380.dp,
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(vertical = 4.dp),
        ) {
            // Name plus id must be unique across the list, since LazyColumn needs distinct keys.
            items(items, key = { it.name + it.id }) { quality ->
                val selected = selectedQuality == quality || (quality.value == 0.0 && selectedQuality == null)
                Text(
                    text = quality.name,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onSelect(quality) }
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                )
            }
        }
    }
}

@Composable
private fun AudioTrackSheet(
    tracks: List<AudioOption>,
    selectedTrack: AudioOption?,
    onSelect: (AudioOption) -> Unit,
    onDismiss: () -> Unit,
) {
    // Without a selection the default track is highlighted.
    val selectedIndex = tracks.indexOfFirst { if (selectedTrack != null) selectedTrack == it else it.isDefault() }
    // Scrolling works as in the other sheets: the selected row opens with up to two rows above it.
    // A missing match opens at the top.
    val listState = rememberLazyListState((selectedIndex.coerceAtLeast(0) - 2).coerceAtLeast(0))

    PlayerSheet(
        visible = true,
        onDismiss = onDismiss,
        title = "Audio Track",
        maxHeight = 380.dp,
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(vertical = 4.dp),
        ) {
            // Position plus track name serves as the key, so tracks sharing a name stay distinct.
            itemsIndexed(tracks, key = { index, track -> "$index:${track.name()}" }) { _, track ->
                val selected = if (selectedTrack != null) selectedTrack == track else track.isDefault()
                Text(
                    text = track.name(),
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onSelect(track) }
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                )
            }
        }
    }
}

@Composable
private fun SubtitleSheet(
    subtitles: List<SubTitleOption>,
    selectedSubtitle: SubTitleOption?,
    onSelect: (SubTitleOption) -> Unit,
    onDismiss: () -> Unit,
) {
    // The Off row is a placeholder subtitle labelled "Off". It is remembered once and prepended
    // whenever the subtitles list changes, and picking it hands it to setSubtitle.
    val offSubtitle = remember { SubTitleOption("", "Off", "", "", false) }
    val items = remember(subtitles) {
        listOf(offSubtitle) + subtitles
    }

    // A null selection is matched by label, so the first entry labelled "Off" wins, which is the
    // placeholder at index 0.
    val selectedIndex = items.indexOfFirst { selectedSubtitle == it ||( it.label() == "Off" && selectedSubtitle == null) }
    val listState = rememberLazyListState((selectedIndex.coerceAtLeast(0) - 2).coerceAtLeast(0))

    PlayerSheet(
        visible = true,
        onDismiss = onDismiss,
        title = "Subtitles",
        maxHeight = 380.dp,
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(vertical = 4.dp),
        ) {
            // Code, label and track id form the key, so subtitles sharing a language stay distinct.
            items(items, key = { it.code() + it.label() + it.trackId }) { subtitle ->
                val selected = selectedSubtitle == subtitle || (subtitle.label() == "Off" && selectedSubtitle == null)
                Text(
                    text = subtitle.label(),
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onSelect(subtitle) }
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                )
            }
        }
    }
}


// ---------- helpers ----------

private fun invokeAndDismiss(
    playerHost: BottomSheet,
    dismiss: (Boolean) -> Unit,
) {
    // This backs the top bar's close action: the host is hidden first, then interaction is
    // reported as false.
    playerHost.hide()
    dismiss(false)
}

private fun toggleVideoFit(
    playerHost: BottomSheet,
    dismiss: (Boolean) -> Unit,
) {
    // With only two fit values, each call flips between them. FIT becomes FILL and FILL becomes
    // FIT.
    val next = when (playerHost.fit()) {
        VideoFit.FIT -> VideoFit.FILL
        VideoFit.FILL -> VideoFit.FIT
    }
    // The new fit is applied to the host before interaction is reported as false.
    playerHost.setFit(next)
    dismiss(false)
}
