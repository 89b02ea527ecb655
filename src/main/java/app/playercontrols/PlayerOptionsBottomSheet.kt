/*
 * Builds the player settings sheet as a list of tappable rows. Each row appears only when the
 * PlayerConfig supports its feature, and the quality, subtitle and audio rows also need their
 * matching show flag. Every row runs its own callback first and then onDismiss, so any choice
 * closes the sheet. The speed, quality, subtitle and audio rows report a PlayerMenu value through
 * activeOptionCallBack, while the resize and mute rows call their own toggles. OptionRow gives
 * every row the same icon-and-text layout.
 */
package app.playercontrols

import androidx.compose.material.icons.automirrored.filled.VolumeOff
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Audiotrack
import androidx.compose.material.icons.filled.FitScreen
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.HighQuality
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Subtitles

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import app.player.model.PlayerConfig
import app.player.model.PlayerMenu
import app.player.model.VideoFit

@Composable
fun PlayerOptionsBottomSheet(
    playerConfig: PlayerConfig,
    onDismiss: () -> Unit,
    showQualityControl: Boolean,
    showAudioControl: Boolean,
    showSubTitleControl: Boolean,
    isMute: Boolean,
    onResizeScreenToggle: () -> Unit,
    selectedSize: VideoFit? = null,
    onMuteToggle: () -> Unit,
    activeOption: PlayerMenu,
    activeOptionCallBack: (PlayerMenu) -> Unit
) {
    // visible is fixed to true, so the caller shows or hides the sheet by composing this function
    // or not. Rows taller than 360 dp in total scroll inside the LazyColumn.
    PlayerSheet(
        visible = true,
        onDismiss = onDismiss,
        maxHeight = 360.dp,
        title = "Settings"
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(vertical = 8.dp)
        ) {
            // Speed is hidden for live streams even when the config supports it.
            if (playerConfig.supportsSpeed() && !playerConfig.isLive) {
                item {
                    OptionRow(
                        icon = Icons.Default.Speed,
                        title = "Playback Speed"
                    ) {
                        // The choice is reported before onDismiss runs, and every row keeps this
                        // same order.
                        activeOptionCallBack(PlayerMenu.SPEED)
                        onDismiss()
                    }
                }
            }

            // Quality, subtitle and audio rows need both the caller's show flag and config
            // support, so either one being false hides the row.
            if (showQualityControl && playerConfig.supportsQuality()) {
                item {
                    OptionRow(
                        icon = Icons.Default.HighQuality,
                        title = "Quality"
                    ) {
                        activeOptionCallBack(PlayerMenu.QUALITY)
                        onDismiss()
                    }
                }
            }

            if (showSubTitleControl && playerConfig.supportsSubtitles()) {
                item {
                    OptionRow(
                        icon = Icons.Default.Subtitles,
                        title = "Subtitles"
                    ) {
                        activeOptionCallBack(PlayerMenu.SUBTITLES)
                        onDismiss()
                    }
                }
            }

            if (showAudioControl && playerConfig.supportsAudioTracks()) {
                item {
                    OptionRow(
                        icon = Icons.Default.Audiotrack,
                        title = "Audio Track"
                    ) {
                        activeOptionCallBack(PlayerMenu.AUDIO_TRACK)
                        onDismiss()
                    }
                }
            }
            // A null selectedSize hides this row, and the null check also lets the when blocks
            // below treat it as non-null.
            if (playerConfig.supportsResize() && selectedSize != null) {
                item {
                    // The icon shows the current fit, while the title names the other mode, so
                    // with FIT the row reads "Fill Screen". Both when expressions must cover every
                    // VideoFit value, so a new value needs a branch in each.
                    val icon = when (selectedSize) {
                        VideoFit.FIT -> Icons.Default.FitScreen
                        VideoFit.FILL -> Icons.Default.Fullscreen
                    }
                    val title = when (selectedSize) {
                        VideoFit.FIT -> "Fill Screen"
                        VideoFit.FILL -> "Fit to Screen"
                    }

                    // Unlike the menu rows, no PlayerMenu is reported here, and only
                    // onResizeScreenToggle runs before the dismiss.
                    OptionRow(icon = icon, title = title) {
                        onResizeScreenToggle()
                        onDismiss()
                    }
                }
            }
            if (playerConfig.supportsMute()) {
                item {
                    // As with resize, the title names the action a tap performs, so when isMute is
                    // true the row reads "Unmute".
                    val icon = if (isMute) {
                        Icons.AutoMirrored.Filled.VolumeOff
                    } else {
                        Icons.AutoMirrored.Filled.VolumeUp
                    }
                    val title = if (isMute) "Unmute" else "Mute"
                    OptionRow(
                        icon = icon,
                        title = title,
                        onClick = { onMuteToggle(); onDismiss() })
                }
            }
        }
    }
}

@Composable
private fun OptionRow(
    icon: ImageVector,
    title: String,
    onClick: () -> Unit
) {
    // clickable comes before padding, so the padded area around the icon and text is part of the
    // tap target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The title also serves as the content description, so screen readers announce the same
        // action text the row shows.
        Icon(
            imageVector = icon,
            contentDescription = title,
            modifier = Modifier.size(22.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Text(
            text = title,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Medium)
        )
    }
}
