/*
 * Builds a player settings sheet whose rows each either report a settings page to open or run a
 * toggle, and then close the sheet. PlayerOptionsBottomSheet puts PlayerOptionsContent inside a
 * PlayerSheet. The content passes its arguments to addOptionItems, which adds one lazy item for
 * each option whose checks pass. Each option composable turns its inputs into an icon and title
 * for OptionRow and sets a click handler that calls the caller's callback first and onDismiss
 * second. No state is held here: mute and scale arrive as parameters and change only through the
 * caller's callbacks.
 */
package app.video.controls

import P.A
import P.X_2
import P.aL_2
import P.aN
import P.h_2
import P.z_2
import N.f_2
import N.g
import app.platform.ContentScale
import app.platform.PlayerConfig
import app.platform.SettingsPage
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The sheet is always passed visible = true, so callers control whether it shows by whether they
 * compose this function at all. The same onDismiss goes to the sheet and to every row, so
 * dismissing the sheet and tapping a row end in the same handler.
 */
@Composable
fun PlayerOptionsBottomSheet(
    playerConfig: PlayerConfig,
    onDismiss: () -> Unit,
    showQualityControl: Boolean,
    showAudioControl: Boolean,
    showSubTitleControl: Boolean,
    isMute: Boolean,
    onResizeScreenToggle: () -> Unit,
    selectedSize: ContentScale? = null,
    onMuteToggle: () -> Unit,
    activeOption: SettingsPage,
    activeOptionCallBack: (SettingsPage) -> Unit,
) {
    PlayerSheet(
        visible = true,
        onDismiss = onDismiss,
        title = "Settings",
        maxHeight = 360.dp,
    ) {
        PlayerOptionsContent(
            playerConfig = playerConfig,
            onOptionSelected = activeOptionCallBack,
            onDismiss = onDismiss,
            showQualityControl = showQualityControl,
            showSubtitleControl = showSubTitleControl,
            showAudioControl = showAudioControl,
            selectedSize = selectedSize,
            onResizeScreenToggle = onResizeScreenToggle,
            isMute = isMute,
            onMuteToggle = onMuteToggle,
        )
    }
}

@Composable
private fun PlayerOptionsContent(
    playerConfig: PlayerConfig,
    onOptionSelected: (SettingsPage) -> Unit,
    onDismiss: () -> Unit,
    showQualityControl: Boolean,
    showSubtitleControl: Boolean,
    showAudioControl: Boolean,
    selectedSize: ContentScale?,
    onResizeScreenToggle: () -> Unit,
    isMute: Boolean,
    onMuteToggle: () -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(vertical = 8.dp),
    ) {
        addOptionItems(
            playerConfig = playerConfig,
            showQualityControl = showQualityControl,
            showSubtitleControl = showSubtitleControl,
            showAudioControl = showAudioControl,
            selectedSize = selectedSize,
            onOptionSelected = onOptionSelected,
            onDismiss = onDismiss,
            onResizeScreenToggle = onResizeScreenToggle,
            isMute = isMute,
            onMuteToggle = onMuteToggle,
        )
    }
}

/**
 * Rows always appear in this order: speed, quality, subtitles, audio track, screen size, mute.
 * Quality, subtitles and audio each need both the caller's show flag and the config flag. If every
 * check fails, the list has no items.
 */
private fun LazyListScope.addOptionItems(
    playerConfig: PlayerConfig,
    showQualityControl: Boolean,
    showSubtitleControl: Boolean,
    showAudioControl: Boolean,
    selectedSize: ContentScale?,
    onOptionSelected: (SettingsPage) -> Unit,
    onDismiss: () -> Unit,
    onResizeScreenToggle: () -> Unit,
    isMute: Boolean,
    onMuteToggle: () -> Unit,
) {
    // Being enabled is not enough: with enabled true and locked true, no speed row is added.
    if (playerConfig.isSpeedControlEnabled() && !playerConfig.isSpeedControlLocked()) {
        item { SpeedOption(onOptionSelected, onDismiss) }
    }
    if (showQualityControl && playerConfig.isQualityControlEnabled()) {
        item { QualityOption(onOptionSelected, onDismiss) }
    }
    if (showSubtitleControl && playerConfig.isSubtitleControlEnabled()) {
        item { SubtitlesOption(onOptionSelected, onDismiss) }
    }
    if (showAudioControl && playerConfig.isAudioControlEnabled()) {
        item { AudioTrackOption(onOptionSelected, onDismiss) }
    }
    // A null selectedSize leaves this row out even when resizing is enabled. This is also what
    // lets ScreenSizeOption take a non-null ContentScale.
    if (playerConfig.isResizeControlEnabled() && selectedSize != null) {
        item { ScreenSizeOption(selectedSize, onResizeScreenToggle, onDismiss) }
    }
    if (playerConfig.isMuteControlEnabled()) {
        item { MuteOption(isMute, onMuteToggle, onDismiss) }
    }
}

/**
 * Both when expressions cover FIT and FILL with no else branch. Adding another ContentScale value
 * therefore stops this from compiling until both branches are extended. For example, FIT gives the
 * title "Fill Screen".
 */
@Composable
private fun LazyItemScope.ScreenSizeOption(
    selectedSize: ContentScale,
    onResizeScreenToggle: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The row offers the scale the player would switch to
    OptionRow(
        when (selectedSize) {
            ContentScale.FIT -> z_2.a(M.a.a.a())
            ContentScale.FILL -> A.a(M.a.a.a())
        },
        when (selectedSize) {
            ContentScale.FIT -> "Fill Screen"
            ContentScale.FILL -> "Fit to Screen"
        },
    ) {
        // The toggle runs before the sheet closes. The new scale only reaches this row through
        // selectedSize on a later composition.
        runAndDismiss(onResizeScreenToggle, onDismiss)
    }
}

/**
 * The title names the action a click performs, not the current state: isMute true gives "Unmute"
 * and isMute false gives "Mute". The icon switches on the same flag.
 */
@Composable
private fun LazyItemScope.MuteOption(
    isMute: Boolean,
    onMuteToggle: () -> Unit,
    onDismiss: () -> Unit,
) {
    OptionRow(
        icon = if (isMute) {
            f_2.a(M.a.a_2.a_3.a)
        } else {
            g.a(M.a.a_2.a_3.a)
        },
        title = if (isMute) {
            "Unmute"
        } else {
            "Mute"
        },
    ) {
        toggleMuteAndDismiss(onMuteToggle, onDismiss)
    }
}

@Composable
private fun LazyItemScope.SpeedOption(
    onOptionSelected: (SettingsPage) -> Unit,
    onDismiss: () -> Unit,
) {
    OptionRow(
        icon = aL_2.a(M.a.a.a()),
        title = "Playback Speed",
    ) {
        selectSpeed(onOptionSelected, onDismiss)
    }
}

@Composable
private fun LazyItemScope.QualityOption(
    onOptionSelected: (SettingsPage) -> Unit,
    onDismiss: () -> Unit,
) {
    OptionRow(
        icon = X_2.a(M.a.a.a()),
        title = "Quality",
    ) {
        selectQuality(onOptionSelected, onDismiss)
    }
}

@Composable
private fun LazyItemScope.SubtitlesOption(
    onOptionSelected: (SettingsPage) -> Unit,
    onDismiss: () -> Unit,
) {
    OptionRow(
        icon = aN.a(M.a.a.a()),
        title = "Subtitles",
    ) {
        selectSubtitles(onOptionSelected, onDismiss)
    }
}

@Composable
private fun LazyItemScope.AudioTrackOption(
    onOptionSelected: (SettingsPage) -> Unit,
    onDismiss: () -> Unit,
) {
    OptionRow(
        icon = h_2.a(M.a.a.a()),
        title = "Audio Track",
    ) {
        selectAudioTrack(onOptionSelected, onDismiss)
    }
}

/**
 * The click modifier comes before the padding, so the padded area around the icon and text also
 * responds to taps across the full width. The title also serves as the icon's content description,
 * so accessibility services read the same label that is shown.
 */
@Composable
private fun OptionRow(
    icon: aG.d,
    title: String,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            icon,
            contentDescription = title,
            modifier = Modifier.size(22.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            text = title,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold),
        )
    }
}

/**
 * Reports SPEED before calling onDismiss. The quality, subtitles and audio helpers below keep this
 * same order, each with its own SettingsPage value. So the caller learns which page to open before
 * the sheet's dismissal handler runs.
 */
private fun selectSpeed(
    onOptionSelected: (SettingsPage) -> Unit,
    onDismiss: () -> Unit,
) {
    onOptionSelected(SettingsPage.SPEED)
    onDismiss()
}

private fun selectQuality(
    onOptionSelected: (SettingsPage) -> Unit,
    onDismiss: () -> Unit,
) {
    onOptionSelected(SettingsPage.QUALITY)
    onDismiss()
}

private fun selectSubtitles(
    onOptionSelected: (SettingsPage) -> Unit,
    onDismiss: () -> Unit,
) {
    onOptionSelected(SettingsPage.SUBTITLES)
    onDismiss()
}

private fun selectAudioTrack(
    onOptionSelected: (SettingsPage) -> Unit,
    onDismiss: () -> Unit,
) {
    onOptionSelected(SettingsPage.AUDIO_TRACK)
    onDismiss()
}

/**
 * Serves the screen-size row: the resize toggle runs first, then the sheet is dismissed.
 */
private fun runAndDismiss(
    onSelect: () -> Unit,
    onDismiss: () -> Unit,
) {
    onSelect()
    onDismiss()
}

/**
 * Serves the mute row in the same order as the others: the mute toggle runs, then onDismiss.
 */
private fun toggleMuteAndDismiss(
    onMuteToggle: () -> Unit,
    onDismiss: () -> Unit,
) {
    onMuteToggle()
    onDismiss()
}
