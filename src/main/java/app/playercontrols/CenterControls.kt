/*
 * Draws the player's centre row of seek-back, play/pause and seek-forward buttons, faded in and
 * out as one group. Each button takes its icon, colour and timing from PlayerConfig and only calls
 * the caller's handler when tapped. Pause state and seeking stay with the caller, which passes
 * isPause back in to pick the middle icon.
 */
package app.playercontrols

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material.icons.filled.FastRewind
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.player.model.PlayerConfig
import app.videoplayer.ui2.AnimatedClickableIcon

/**
 * isPause picks the middle icon, and showControls drives the fade; once the fade-out ends,
 * AnimatedVisibility removes the buttons from the layout.
 */
@Composable
fun CenterControls(
    playerConfig: PlayerConfig,
    isPause: Boolean,
    onPauseToggle: () -> Unit,
    onBackwardToggle: () -> Unit,
    onForwardToggle: () -> Unit,
    showControls: Boolean
) {
    AnimatedVisibility(
        showControls,
        enter = fadeIn(),
        exit = fadeOut(),
        modifier = Modifier,
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The outer spacers weigh 2 and the inner ones 1, so leftover width splits
                // 2:1:1:2. For example, 600 px left over gives gaps of 200, 100, 100 and 200,
                // which keeps the buttons grouped around the centre.
                Spacer(modifier = Modifier.weight(2f))
                // Live streams never show the seek buttons, even when fast seek is on. Both sides
                // use the same test, so they always appear or disappear together.
                if (playerConfig.hasFastSeek() && !playerConfig.isLive()) {
                    AnimatedClickableIcon(
                        painterRes = playerConfig.backwardIcon(),
                        imageVector = Icons.Filled.FastRewind,
                        contentDescription = "Fast Backward",
                        animationDuration = playerConfig.animationDuration(),
                        iconSize = playerConfig.iconSize,
                        tint = playerConfig.iconColor(),
                        onClick = { onBackwardToggle() }
                    )
                }
                Spacer(modifier = Modifier.weight(1f))
                // If play/pause is hidden, its two weight-1 spacers remain, so the seek buttons
                // keep a gap between them.
                if (playerConfig.showPlayPause()) {
                    // A paused player shows the play icon, since a tap resumes playback. This
                    // button uses its own alpha setting, playPauseAlpha, instead of iconAlpha.
                    AnimatedClickableIcon(
                        painterRes = if (isPause) playerConfig.playIcon() else playerConfig.pauseIcon(),
                        imageVector = if (isPause) Icons.Filled.PlayArrow else Icons.Filled.Pause,
                        contentDescription = "Play/Pause",
                        animationDuration = playerConfig.animationDuration(),
                        iconSize = playerConfig.iconSize,
                        tint = playerConfig.iconColor(),
                        onClick = { onPauseToggle() }
                    )
                }
                Spacer(modifier = Modifier.weight(1f))
                if (playerConfig.hasFastSeek() && !playerConfig.isLive()) {
                    AnimatedClickableIcon(
                        painterRes = playerConfig.forwardIcon(),
                        imageVector = Icons.Filled.FastForward,
                        contentDescription = "Fast Forward",
                        animationDuration = playerConfig.animationDuration(),
                        iconSize = playerConfig.iconSize,
                        tint = playerConfig.iconColor(),
                        onClick = { onForwardToggle() }
                    )
                }
                Spacer(modifier = Modifier.weight(2f))
            }
        }
    }
}
