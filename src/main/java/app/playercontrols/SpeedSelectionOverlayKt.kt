/*
 * Shows a speed menu that slides up from the bottom of the screen when the active menu is SPEED
 * and lists four fixed playback speeds. Tapping a speed reports it through the caller's callback
 * and then sets the active menu to NONE, which hides the panel. Each row is built by
 * SpeedSelectionButton, which highlights the row whose speed equals the current selection.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.player.model.PlaybackSpeed
import app.player.model.PlayerConfig
import app.player.model.PlayerMenu
import app.player.model.PlayerTheme
import app.playerbuttons.SpeedOptionButton

@Composable
fun SpeedSelectionOverlay(
    paddingValues: PaddingValues,
    playerConfig: PlayerConfig,
    selectedSpeed: PlaybackSpeed,
    selectedSpeedCallback: (speed: PlaybackSpeed) -> Unit,
    activeOption: PlayerMenu,
    activeOptionCallBack: (PlayerMenu) -> Unit = {},
) {
    // The list order sets the top-to-bottom row order. The labels are fixed strings and are not
    // derived from the enum.
    val options = listOf(
        PlaybackSpeed.X0_5 to "0.5x",
        PlaybackSpeed.X1 to "1.0x",
        PlaybackSpeed.X1_5 to "1.5x",
        PlaybackSpeed.X2 to "2.0x"
    )

    // BottomCenter alignment keeps the panel against the bottom edge of the full-size box.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomCenter
    ) {
        // The offset lambdas receive the panel's own height. Entry therefore starts one full
        // height below its resting place, and exit moves down by one full height, each over 300
        // ms.
        AnimatedVisibility(
            visible = activeOption == PlayerMenu.SPEED,
            enter = slideInVertically(animationSpec = tween(300), initialOffsetY = { it }),
            exit = slideOutVertically(animationSpec = tween(300), targetOffsetY = { it })
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .widthIn(min = 100.dp)
                    .background(Color.Black)
                    .padding(vertical = 12.dp),
                contentAlignment = Alignment.Center
            ) {
                // The caller's paddingValues apply inside the black panel, so the background
                // reaches the edges while the rows stay inset.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(paddingValues),
                    verticalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // onSelect ignores its argument and uses the captured speed. The speed is
                    // reported first, then NONE hides the panel.
                    items(options) { (speed, label) ->
                        SpeedSelectionButton(
                            title = label,
                            speed = speed,
                            selectedSpeed = selectedSpeed,
                            playerConfig = playerConfig,
                            onSelect = {
                                selectedSpeedCallback(speed)
                                activeOptionCallBack(PlayerMenu.NONE)
                            }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Picks colors and font size from the selection state and passes them to SpeedOptionButton.
 */
@Composable
fun SpeedSelectionButton(
    title: String,
    speed: PlaybackSpeed,
    selectedSpeed: PlaybackSpeed,
    playerConfig: PlayerConfig,
    onSelect: (PlaybackSpeed) -> Unit
) {
    val isSelected = speed == selectedSpeed
    val backgroundColor = if (isSelected) PlayerTheme.accentColor else PlayerTheme.surfaceColor
    val textColor = if (isSelected) PlayerTheme.textColor else PlayerTheme.defaultColor
    // The font size is scaled by 1.25 and passed as dp. For example, a fontSize of 16 gives 20.dp.
    val fontSize = (playerConfig.fontSize * 1.25f).dp

    // The click passes this row's speed, not selectedSpeed.
    SpeedOptionButton(
        title = title,
        fontSize = fontSize,
        backgroundColor = backgroundColor,
        textColor = textColor,
        onClick = { onSelect(speed) }
    )
}
