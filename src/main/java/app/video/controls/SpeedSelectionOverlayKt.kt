/*
 * Shows a speed picker panel at the bottom of the player that slides up while the active settings
 * page is SPEED and slides down otherwise. The overlay pairs four fixed speeds with labels and
 * renders each as a SpeedSelectionButton in a centered list. A tap reports that speed to the
 * caller and then requests the NONE page. The overlay keeps no state of its own: visibility and
 * the highlighted speed come only from the caller's parameters.
 */
package app.video.controls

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.platform.PlaybackSpeed
import app.platform.PlayerConfig
import app.platform.PlayerTheme
import app.platform.SettingsPage
import app.player.ui.PlayerSpeedButton

/**
 * The panel hides only when the caller changes activeOption. With the default no-op
 * activeOptionCallBack, choosing a speed leaves the panel open.
 */
@Composable
fun WasmJsSpeedSelectionOverlay(
    paddingValues: PaddingValues,
    playerConfig: PlayerConfig,
    selectedSpeed: PlaybackSpeed,
    selectedSpeedCallback: (PlaybackSpeed) -> Unit,
    activeOption: SettingsPage,
    activeOptionCallBack: (SettingsPage) -> Unit = {}
) {
    // The list order sets the top-to-bottom order of the buttons.
    val speedOptions = listOf(
        PlaybackSpeed.X0_5 to "0.5x",
        PlaybackSpeed.X1 to "1.0x",
        PlaybackSpeed.X1_5 to "1.5x",
        PlaybackSpeed.X2 to "2.0x"
    )

    // Filling the whole area with BottomCenter alignment pins the panel to the bottom edge, so the
    // slide runs from there.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomCenter
    ) {

        val showSpeedOptions = activeOption == SettingsPage.SPEED
        // The panel slides in and out by its full height
        AnimatedVisibility(
            visible = showSpeedOptions,
            enter = slideInVertically(animationSpec = tween(300)) { it },
            exit = slideOutVertically(animationSpec = tween(300)) { it }
        ) {
            // The panel stays at least 100dp tall even with few rows.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 100.dp)
                    .background(Color.Black)
                    .padding(vertical = 12.dp),
                contentAlignment = Alignment.Center
            ) {
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().padding(paddingValues),
                    verticalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Each Pair is destructured into its speed and label. The onSelect lambda
                    // ignores its argument and uses the captured speed.
                    items(speedOptions) { (speed, value) ->
                        SpeedSelectionButton(
                            title = value,
                            speed = speed,
                            selectedSpeed = selectedSpeed,
                            playerConfig = playerConfig,
                            onSelect = {
                                // Apply the speed, then close the settings page
                                selectedSpeedCallback(speed)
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
fun SpeedSelectionButton(title: String,
                  speed: PlaybackSpeed,
                  selectedSpeed: PlaybackSpeed,
                  playerConfig: PlayerConfig,
                  onSelect: (PlaybackSpeed) -> Unit) {

    val isSelected = speed == selectedSpeed
    // The button is 1.25 times the configured control size, so a control size of 32 gives 40dp.
    val size = (playerConfig.controlSize() * 1.25f).dp
    // The selected speed gets primary text on the error color. Every other speed gets accent text
    // on the shadow color.
    val textColor = if (isSelected) PlayerTheme.primaryColor else PlayerTheme.accentColor
    val backgroundColor = if (isSelected) PlayerTheme.errorColor else PlayerTheme.shadowColor

    // The wrapper gives PlayerSpeedButton an argument-free click action bound to this button's
    // speed.
    val action = {
        onSelect(speed)
    }
    PlayerSpeedButton(title, size, textColor, backgroundColor, action)
}
