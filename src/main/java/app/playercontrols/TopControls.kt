/*
 * Draws the player's top bar of icon buttons, which fades in and out as the controls are shown or
 * hidden. A full-size box pins a column to the top-start corner, and inside it a full-width row
 * holds up to three icons: back, lock and settings. Each icon appears only when its playerConfig
 * flag or handler is set. Size, tint and animation duration come from playerConfig, and clicks go
 * to the config's back handler or to the lock and options-sheet callbacks.
 */
package app.playercontrols

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.videoplayer.ui2.AnimatedClickableIcon
import app.player.model.PlayerConfig
import app.player.model.PlayerMenu
import app.player.model.VideoFit

/**
 * In this function the settings icon only ever opens the options sheet; closing it is left to the
 * caller.
 */
@Composable
fun TopControls(
    playerConfig: PlayerConfig,
    paddingValues: PaddingValues,
    isMute: Boolean,
    onMuteToggle: () -> Unit,
    showControls: Boolean,
    onLockScreenToggle: () -> Unit,
    onResizeScreenToggle: () -> Unit,
    selectedSize: VideoFit? = null,
    showQualityControl: Boolean,
    showAudioControl: Boolean,
    showSubTitleControl: Boolean,
    activeOption: PlayerMenu,
    activeOptionCallBack: (PlayerMenu) -> Unit = { _ -> },
    showOptionsSheet: Boolean,
    onShowOptionsSheet: (Boolean) -> Unit
) {
    // The box fills the whole player so that align(TopStart) on the column has the full area to
    // anchor against.
    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        // The two padding calls stack: paddingValues comes first, then playerConfig.topPadding is
        // added below it.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(paddingValues)
                .padding(top = playerConfig.topPadding)
        ) {

            // When showControls turns false, the row fades out and then leaves composition, so its
            // icons can no longer be tapped.
            AnimatedVisibility(
                modifier = Modifier,
                visible = showControls,
                enter = fadeIn(),
                exit = fadeOut()
            ) {

                // spacedBy(15.dp, Alignment.End) puts 15 dp between children and packs them to the
                // right when width is left over.
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(15.dp, Alignment.End),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                ) {

                    if (playerConfig.onBackClick != null) {
                        // The lambda is kept across recompositions until playerConfig changes, and
                        // it re-reads onBackClick at click time.
                        AnimatedClickableIcon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Back",
                            iconSize = playerConfig.iconSize,
                            animationDuration = playerConfig.animationDuration(),
                            tint = playerConfig.iconTint,
                            onClick = remember(playerConfig) { { playerConfig.onBackClick?.invoke() } }
                        )
                        // The weighted spacer takes all leftover width, keeping back at the left
                        // and pushing the other icons to the right edge.
                        Spacer(Modifier.weight(1f))
                    }

                    // Without a back button there is no spacer, and End alignment still keeps lock
                    // and settings at the right.
                    if (playerConfig.showLockButton) {
                        AnimatedClickableIcon(
                            imageVector = Icons.Default.Lock,
                            contentDescription = "Lock",
                            iconSize = playerConfig.iconSize,
                            animationDuration = playerConfig.animationDuration(),
                            tint = playerConfig.iconTint,
                            onClick = remember(onLockScreenToggle) { { onLockScreenToggle() } }
                        )
                    }

                    if (playerConfig.showPlaybackMenu) {
                        // The settings click calls onShowOptionsSheet(true).
                        AnimatedClickableIcon(
                            imageVector = Icons.Rounded.Settings,
                            contentDescription = "Settings",
                            iconSize = playerConfig.iconSize,
                            animationDuration = playerConfig.animationDuration(),
                            tint = playerConfig.iconTint,
                            onClick = remember(onShowOptionsSheet) { { onShowOptionsSheet(true) } },
                        )
                    }


                }
            }
        }
    }
}
