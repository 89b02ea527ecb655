/*
 * Renders three settings sheets, for playback speed, quality and audio track, each as a LazyColumn
 * of SheetOptionRow entries inside a PlayerSheet. A sheet is marked selected only while
 * activeOption equals its own SettingsPage. Clicking the sheet itself reports SettingsPage.NONE
 * through activeOptionCallBack. A row click first passes its value to the selection callback, then
 * reports NONE. Click lambdas are remembered, keyed on the callbacks and row values, so
 * recompositions reuse them while those inputs stay equal.
 */
package app.video.controls

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.hls.AudioTrack
import app.hls.QualityOption
import app.platform.PlaybackSpeed
import app.platform.SettingsPage

@Composable
fun DesktopSpeedSelectionSheet(
    selectedSpeed: PlaybackSpeed,
    selectedSpeedCallback: (PlaybackSpeed) -> Unit,
    activeOption: SettingsPage,
    activeOptionCallBack: (SettingsPage) -> Unit,
) {
    // List order is display order, so rows run from slowest to fastest. Each speed appears once,
    // so at most one row can be marked selected.
    val options = listOf(
        PlaybackSpeed.X0_25 to "0.25x",
        PlaybackSpeed.X0_5 to "0.5x",
        PlaybackSpeed.X0_75 to "0.75x",
        PlaybackSpeed.X1 to "1.0x",
        PlaybackSpeed.X1_25 to "1.25x",
        PlaybackSpeed.X1_5 to "1.5x",
        PlaybackSpeed.X1_75 to "1.75x",
        PlaybackSpeed.X2 to "2.0x",
    )
    val isSelected = activeOption == SettingsPage.SPEED

    // Reports NONE whether or not the sheet is currently selected.
    val onClick = remember(activeOptionCallBack) {
        { activeOptionCallBack(SettingsPage.NONE) }
    }

    PlayerSheet(
        selected = isSelected,
        onClick = onClick,
        contentDescription = "Playback Speed",
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(vertical = 8.dp),
        ) {
            items(options) { (speed, label) ->
                val isSelected = speed == selectedSpeed
                // Speed is a key so each row keeps its own lambda. selectedSpeed is not a key
                // because the lambda never reads it.
                val onClick = remember(selectedSpeedCallback, speed, activeOptionCallBack) {
                    { selectedSpeedCallback(speed); activeOptionCallBack(SettingsPage.NONE) }
                }
                SheetOptionRow(
                    text = label,
                    isSelected = isSelected,
                    onClick = onClick,
                )
            }
        }
    }
}

@Composable
fun DesktopQualitySelectionSheet(
    qualityOptions: List<QualityOption>,
    selectedQuality: QualityOption?,
    selectedQualityCallback: (QualityOption?) -> Unit,
    activeOption: SettingsPage,
    activeOptionCallBack: (SettingsPage) -> Unit,
) {
    // "Auto" is represented by an option with a zero bitrate
    val options = listOf(QualityOption(0.0, "Auto", "")) + qualityOptions
    val isSelected = activeOption == SettingsPage.QUALITY

    val onClick = remember(activeOptionCallBack) {
        { activeOptionCallBack(SettingsPage.NONE) }
    }

    PlayerSheet(
        selected = isSelected,
        onClick = onClick,
        contentDescription = "Quality",
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(vertical = 8.dp),
        ) {
            items(options) { quality ->
                val isAuto = quality.bitrate == 0.0
                val text = quality.name
                val isSelected =
                    if (isAuto) selectedQuality == null else quality == selectedQuality
                // Auto rows report null instead of the placeholder option, so a null
                // selectedQuality on the next composition marks Auto again.
                val onClick = remember(selectedQualityCallback, isAuto, quality, activeOptionCallBack) {
                    { selectedQualityCallback(if (isAuto) null else quality); activeOptionCallBack(SettingsPage.NONE) }
                }
                SheetOptionRow(
                    text = text,
                    isSelected = isSelected,
                    onClick = onClick,
                )
            }
        }
    }
}

@Composable
fun DesktopAudioTrackSelectionSheet(
    audioTrackOptions: List<AudioTrack>,
    selectedAudioTrack: AudioTrack?,
    selectedAudioTrackCallback: (AudioTrack) -> Unit,
    activeOption: SettingsPage,
    activeOptionCallBack: (SettingsPage) -> Unit,
) {
    val isSelected = activeOption == SettingsPage.AUDIO_TRACK

    val onClick = remember(activeOptionCallBack) {
        { activeOptionCallBack(SettingsPage.NONE) }
    }

    PlayerSheet(
        selected = isSelected,
        onClick = onClick,
        contentDescription = "Audio Track",
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(vertical = 8.dp),
        ) {
            // If selectedAudioTrack is set but not in audioTrackOptions, no row is marked. With no
            // selection, every track whose isDefault is true is marked, and if none is default,
            // none is marked.
            items(audioTrackOptions) { track ->
                // Without an explicit selection the default track is shown as selected
                val isSelected =
                    if (selectedAudioTrack != null) selectedAudioTrack == track else track.isDefault
                val text = track.name
                // Unlike the quality sheet there is no null entry, so the callback always receives
                // one of the listed tracks.
                val onClick = remember(selectedAudioTrackCallback, track, activeOptionCallBack) {
                    { selectedAudioTrackCallback(track); activeOptionCallBack(SettingsPage.NONE) }
                }
                SheetOptionRow(
                    text = text,
                    isSelected = isSelected,
                    onClick = onClick,
                )
            }
        }
    }
}
