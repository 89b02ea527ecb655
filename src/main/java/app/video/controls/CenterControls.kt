/*
 * Shows a centred row of player buttons that fades in and out as showControls changes. The row
 * holds an optional backward seek button, a play/pause button and an optional forward seek button.
 * Each button is an AnimatedClickableIcon that takes its colour, size and style from playerConfig.
 * A tap only calls the matching callback, and the function keeps no state of its own, so the
 * caller owns both isPause and showControls.
 */
package app.video.controls

import P.P_2
import P.Q_2
import P.ap
import P.aw
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.platform.PlayerConfig
import app.player.ui.AnimatedClickableIcon

@Composable
fun CenterControls(
    playerConfig: PlayerConfig,
    isPause: Boolean,
    onPauseToggle: () -> Unit,
    onBackwardToggle: () -> Unit,
    onForwardToggle: () -> Unit,
    showControls: Boolean,
) {
    AnimatedVisibility(
        modifier = Modifier,
        visible = showControls,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The outer spacers weigh 2 and the inner ones 1, so with all three buttons shown
                // the spare width splits 2:1:1:2. For example, 60 dp of spare width gives 20, 10,
                // 10 and 20 dp. The spacers stay in place when a button is hidden, so play/pause
                // stays in the middle.
                Spacer(Modifier.weight(2f))

                // skipping controls
                if (playerConfig.isSeekEnabled && !playerConfig.isSeekHidden) {
                    AnimatedClickableIcon(
                        playerConfig.backwardIcon,
                        Q_2.a(M.a.b.a),
                        "Fast Backward",
                        playerConfig.iconColor,
                        playerConfig.seekIconSize,
                        playerConfig.iconStyle,
                        onClick = {
                            onBackwardToggle()
                        }
                    )
                }

                Spacer(Modifier.weight(1f))

                // play/pause controls
                if (playerConfig.isPlayPauseEnabled) {
                    // When isPause is true, pausedStateIcon is shown and the second argument comes
                    // from aw. Otherwise playingStateIcon is shown and the second argument comes
                    // from ap.
                    AnimatedClickableIcon(
                        if (isPause)
                            playerConfig.pausedStateIcon
                        else playerConfig.playingStateIcon,
                        if (isPause)
                            aw.a(M.a.b.a)
                        else ap.a(M.a.b.a),
                        "Play/Pause",
                        playerConfig.iconColor,
                        playerConfig.playPauseIconSize,
                        playerConfig.iconStyle,
                        onClick = {
                            onPauseToggle()
                        }
                    )
                }

                Spacer(Modifier.weight(1f))

                // skipping controls
                if (playerConfig.isSeekEnabled && !playerConfig.isSeekHidden) {
                    AnimatedClickableIcon(
                        playerConfig.forwardIcon,
                        P_2.a(M.a.b.a),
                        "Fast Forward",
                        playerConfig.iconColor,
                        playerConfig.seekIconSize,
                        playerConfig.iconStyle,
                        onClick = {
                            onForwardToggle()
                        }
                    )
                }

                Spacer(Modifier.weight(2f))
            }
        }
    }
}
