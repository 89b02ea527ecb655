/*
 * Shows a sliding audio-track list that the caller opens and closes through a SettingsPage value.
 * drawOverlay shows the panel only while activeOption is AUDIO_TRACK, and it closes the panel by
 * reporting NONE through activeOptionCallBack, either after a timeout or once a track is picked.
 * Each row is drawn by drawTrackButton, which works out whether its track is current and forwards
 * taps to the caller's selection callback.
 */
package app.video.controls

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.hls.AudioTrack
import app.platform.PlayerConfig
import app.platform.PlayerTheme
import app.platform.SettingsPage
import app.player.ui.showSpeedButton
import kotlinx.coroutines.delay

/**
 * Holds no state of its own: visibility and the current track come from the caller, and changes go
 * back only through the two callbacks.
 */
@Composable
fun drawOverlay(
    paddingValues: PaddingValues,
    playerConfig: PlayerConfig,
    audioTrackOptions: List<AudioTrack>,
    selectedAudioTrack: AudioTrack?,
    selectedAudioTrackCallback: (AudioTrack) -> Unit,
    activeOption: SettingsPage,
    activeOptionCallBack: (SettingsPage) -> Unit = { _ -> },
) {

    // Hide the track list automatically after 7 seconds
    LaunchedEffect(activeOption) {
        // The effect is keyed only on activeOption, so closing the panel cancels the pending
        // timer, while tapping tracks does not restart the 7 seconds.
        if (activeOption == SettingsPage.AUDIO_TRACK) {
            delay(7000L)
            activeOptionCallBack(SettingsPage.NONE)
        }
    }
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.Center
    )
    {

        // The panel enters and leaves by a full-width horizontal offset (the lambda returns its
        // own width) over 300 ms each way.
        AnimatedVisibility(
            visible = activeOption == SettingsPage.AUDIO_TRACK,
            enter = slideInHorizontally(
                initialOffsetX = { it },
                animationSpec = tween(300)
            ),
            exit = slideOutHorizontally(
                targetOffsetX = { it },
                animationSpec = tween(300)
            )
        )
        {
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .widthIn(min = 100.dp)
                    .background(Color.Black)
                    .padding(horizontal = 0.dp, vertical = 12.dp),
                contentAlignment = Alignment.CenterStart
            ) {

                //vertical track list
                LazyColumn(
                    modifier = Modifier
                        .fillMaxHeight()
                        .padding(paddingValues),
                    contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 0.dp, bottom = 0.dp),
                    verticalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {


                    items(audioTrackOptions)
                    { track ->
                        drawTrackButton(
                            track,
                            selectedAudioTrack,
                            playerConfig,
                            onSelect = {
                                selectedAudioTrackCallback(it)
                                activeOptionCallBack(SettingsPage.NONE)
                            }
                        )

                    }


                }
            }
        }
    }

}

@Composable
fun drawTrackButton(
    audioTrack: AudioTrack, selectedAudioTrack: AudioTrack?,
    playerConfig: PlayerConfig, onSelect: (AudioTrack) -> Unit,
) {

    // With no selection yet, any track flagged isDefault is highlighted. Once a track is selected,
    // only tracks equal to it by == are highlighted.
    val isSelected = selectedAudioTrack?.let { it == audioTrack } ?: audioTrack.isDefault
    val label = audioTrack.label
    // Scales the configured control size by 1.25, so a controlSize of 20 gives 25.dp.
    val textSize = (playerConfig.controlSize * 1.25f).dp

    // The colour pair changes with isSelected, and the trailing lambda passes this row's track to
    // onSelect.
    showSpeedButton(
        label,
        textSize,
        if (isSelected) PlayerTheme.primaryColor else PlayerTheme.accentColor,
        if (isSelected) PlayerTheme.errorColor else PlayerTheme.shadowColor
    ) {
        onSelect(audioTrack)
    }
}
