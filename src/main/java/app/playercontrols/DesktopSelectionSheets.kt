/*
 * Three Compose sheets let the desktop player pick a playback speed, a video quality or an audio
 * track. Each shows through PlayerSheet only while the shared activeOption equals its own
 * PlayerMenu value. Dismissing the sheet sets activeOption to NONE. Picking a row first reports
 * the choice through the selection callback, then sets NONE to close the sheet.
 */
package app.playercontrols

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.player.model.PlaybackSpeed
import app.player.model.PlayerMenu
import app.player2.AudioOption
import app.player2.PlaylistTrack

/**
 * Playback-speed chooser rendered through [PlayerSheet]. Lists the eight
 * rates; picking one reports it and closes the sheet.
 */
@Composable
fun DesktopSpeedSelectionSheet(
  selectedSpeed: PlaybackSpeed,
  selectedSpeedCallback: (PlaybackSpeed) -> Unit,
  activeOption: PlayerMenu,
  activeOptionCallBack: (PlayerMenu) -> Unit,
) {
  // Each rate is paired with its label, and the list order, slowest first, is the row order.
  val speeds =
    listOf(
      PlaybackSpeed.X0_25 to "0.25x",
      PlaybackSpeed.X0_5 to "0.5x",
      PlaybackSpeed.X0_75 to "0.75x",
      PlaybackSpeed.X1 to "1.0x",
      PlaybackSpeed.X1_25 to "1.25x",
      PlaybackSpeed.X1_5 to "1.5x",
      PlaybackSpeed.X1_75 to "1.75x",
      PlaybackSpeed.X2 to "2.0x",
    )
  // The caller owns activeOption, so this sheet closes only when the NONE sent through the
  // callback comes back in.
  PlayerSheet(
    visible = activeOption == PlayerMenu.SPEED,
    onDismiss = { activeOptionCallBack(PlayerMenu.NONE) },
    title = "Playback Speed",
  ) {
    LazyColumn(
      modifier = Modifier.fillMaxWidth(),
      contentPadding = PaddingValues(vertical = 8.dp),
    ) {
      // Exactly one row is marked active when selectedSpeed is one of these eight values.
      items(speeds) { (speed, label) ->
        SheetOptionRow(
          text = label,
          active = speed == selectedSpeed,
          onClick = {
            selectedSpeedCallback(speed)
            activeOptionCallBack(PlayerMenu.NONE)
          },
        )
      }
    }
  }
}

/**
 * Video-quality chooser rendered through [PlayerSheet].
 *
 * `null` selection denotes the "Auto" entry, which is listed first.
 */
@Composable
fun DesktopQualitySelectionSheet(
  qualityOptions: List<PlaylistTrack>,
  selectedQuality: PlaylistTrack?,
  selectedQualityCallback: (PlaylistTrack?) -> Unit,
  activeOption: PlayerMenu,
  activeOptionCallBack: (PlayerMenu) -> Unit,
) {
  // This sentinel row is rebuilt on every recomposition, and the rows below recognise Auto by its
  // value of 0.0.
  val auto = PlaylistTrack(0.0, "Auto", "")
  val options = buildList {
    add(auto)
    addAll(qualityOptions)
  }
  PlayerSheet(
    visible = activeOption == PlayerMenu.QUALITY,
    onDismiss = { activeOptionCallBack(PlayerMenu.NONE) },
    title = "Quality",
  ) {
    LazyColumn(
      modifier = Modifier.fillMaxWidth(),
      contentPadding = PaddingValues(vertical = 8.dp),
    ) {
      // Any row whose value is 0.0 counts as Auto, including one passed in qualityOptions. Such a
      // row is active when selectedQuality is null and reports null when clicked. Other rows are
      // compared to the selection with ==.
      items(options) { quality ->
        val isAuto = quality.value == 0.0
        val active = if (isAuto) selectedQuality == null else quality == selectedQuality
        SheetOptionRow(
          text = quality.label,
          active = active,
          onClick = {
            selectedQualityCallback(if (isAuto) null else quality)
            activeOptionCallBack(PlayerMenu.NONE)
          },
        )
      }
    }
  }
}

/**
 * Audio-track chooser rendered through [PlayerSheet]. Marks the active
 * track (explicit selection, else the default track).
 */
@Composable
fun DesktopAudioTrackSelectionSheet(
  audioTrackOptions: List<AudioOption>,
  selectedAudioTrack: AudioOption?,
  selectedAudioTrackCallback: (AudioOption) -> Unit,
  activeOption: PlayerMenu,
  activeOptionCallBack: (PlayerMenu) -> Unit,
) {
  // There is no Auto row here, and the callback never receives null.
  PlayerSheet(
    visible = activeOption == PlayerMenu.AUDIO_TRACK,
    onDismiss = { activeOptionCallBack(PlayerMenu.NONE) },
    title = "Audio Track",
  ) {
    LazyColumn(
      modifier = Modifier.fillMaxWidth(),
      contentPadding = PaddingValues(vertical = 8.dp),
    ) {
      // With no selection, every track flagged isDefault is marked active, so none or several may
      // be. Once a track is selected, only rows equal to it are active.
      items(audioTrackOptions) { track ->
        val active = selectedAudioTrack?.let { it == track } ?: track.isDefault
        SheetOptionRow(
          text = track.label,
          active = active,
          onClick = {
            selectedAudioTrackCallback(track)
            activeOptionCallBack(PlayerMenu.NONE)
          },
        )
      }
    }
  }
}
