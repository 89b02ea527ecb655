/*
 * Shows a black, bottom-anchored row of audio track buttons that slides in while the audio track
 * menu is the active player menu, and closes that menu after a timeout. The caller owns both the
 * open menu and the selected track. This overlay only reports changes through the two callbacks
 * and redraws when the caller passes back new values. Choosing a track reports it first and then
 * asks for the menu to close.
 */
package app.playercontrols

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.player.model.PlayerConfig
import app.player.model.PlayerMenu
import app.player.model.PlayerTheme
import app.player2.AudioOption
import app.videoplayer.ui2.PlayerSpeedButton
import kotlinx.coroutines.delay

@Composable
fun WasmJsAudioTrackSelectionOverlay(
    paddingValues: PaddingValues,
    playerConfig: PlayerConfig,
    audioTrackOptions: List<AudioOption>,
    selectedAudioTrack: AudioOption?,
    selectedAudioTrackCallback: (AudioOption) -> Unit,
    activeOption: PlayerMenu,
    activeOptionCallBack: (PlayerMenu) -> Unit = {},
) {
    // Hide the audio track menu automatically after a while.
    LaunchedEffect(key1 = activeOption) {
        if (activeOption == PlayerMenu.AUDIO_TRACK) {
            // Changing the key cancels this coroutine, so the 7000 ms timer restarts on every
            // opening. It is dropped if the menu closes or switches before it fires.
            delay(7000)
            activeOptionCallBack(PlayerMenu.NONE)
        }
    }
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomCenter
    ) {
        // Both offsets use the panel's full height, so it enters from below the bottom edge and
        // leaves the same way over 300 ms.
        AnimatedVisibility(
            visible = activeOption == PlayerMenu.AUDIO_TRACK,
            enter = slideInVertically(
                animationSpec = tween(300),
                initialOffsetY = {
                    it
                }
            ),
            exit = slideOutVertically(
                animationSpec = tween(300),
                targetOffsetY = { it }
            )
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 100.dp)
                    .background(Color.Black)
                    .padding(vertical = 12.dp),
                contentAlignment = Alignment.Center
            ) {
                // The caller's padding applies inside the black box, so the background still spans
                // the full width while buttons stay clear of it.
                LazyRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(paddingValues),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 0.dp),
                    horizontalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    items(audioTrackOptions) { track ->
                        AudioTrackSelectionButton(
                            audioTrack = track,
                            selectedAudioTrack = selectedAudioTrack,
                            playerConfig = playerConfig
                        ) { audioTrack ->
                            selectedAudioTrackCallback(audioTrack)
                            // Closing changes activeOption, which also cancels any pending
                            // auto-hide timer.
                            activeOptionCallBack(PlayerMenu.NONE)
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun AudioTrackSelectionButton(
    audioTrack: AudioOption,
    selectedAudioTrack: AudioOption?,
    playerConfig: PlayerConfig,
    onSelect: (AudioOption) -> Unit
) {
    // With no selection (null), the track flagged as default is highlighted. Once a track is
    // selected, only one equal to it (==) is highlighted, whatever isDefault says.
    val isSelected = selectedAudioTrack?.let { it == audioTrack } ?: audioTrack.isDefault
    // Font size is fontScale × 1.25 in dp, for example 12 → 15.dp.
    PlayerSpeedButton(
        text = audioTrack.label,
        fontSize = playerConfig.fontScale.times(1.25f).dp,
        containerColor = if (isSelected) PlayerTheme.accentColor else PlayerTheme.surfaceColor,
        contentColor = if (isSelected) PlayerTheme.textColor else PlayerTheme.defaultColor,
    ) {
        onSelect(audioTrack)
    }
}
