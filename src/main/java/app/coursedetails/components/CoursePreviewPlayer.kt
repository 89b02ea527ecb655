/*
 * Shows a course preview video that fills its box, with a round close button laid over the
 * top-right corner. The playback speed and menu-expanded state are held here and handed to
 * VideoPlayerComposable along with setters, so the player reads and changes them through this
 * composable. Landscape is decided from the box's own constraints, while the isFullScreen
 * parameter only changes the close button's padding. Closing is left entirely to the caller's
 * onClose.
 */
package app.coursedetails.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.icons.SIconView
import app.player.BottomSheet
import app.player.model.PlayerConfig
import app.player.model.PlayerMenu
import app.videoplayer.ui.videoPlayer
import components.modifiers.sClickable

@Composable
fun CoursePreviewPlayer(
    playerHost: BottomSheet,
    accentColor: Color,
    isFullScreen: Boolean,
    onClose: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Both values are remembered across recompositions and start over, at NONE and false, if this
    // composable leaves composition.
    var playerSpeed by remember { mutableStateOf(PlayerMenu.NONE) }
    var expanded by remember { mutableStateOf(false) }

    // BoxWithConstraints supplies the measured constraints used for the landscape check, and later
    // children draw above earlier ones.
    BoxWithConstraints(
        modifier = modifier
    ) {
        // Wider than tall means the player is shown in landscape
        val isLandscapeMode = constraints.maxWidth > constraints.maxHeight

        // The player's isFullScreen follows the box's shape, not the isFullScreen parameter; for
        // example, 800×450 constraints give landscape true and a 32.dp back button offset, while
        // 450×800 gives false and 0.dp.
        videoPlayer(
            modifier = Modifier.fillMaxSize().background(Color.Black),

            playerHost = playerHost,

            playerConfig = PlayerConfig(
                seekBarBackgroundColor = Color.Red,
                seekBarProgressColor = accentColor,
                controlsHideDelaySeconds = 3,
                showAppBackButton = true,
                showPlaybackMenu = false,
                showSubtitleMenu = false,
                showPipButton = false,
                landscape = isLandscapeMode,
                saveProgress = false,
            ),
            isInLandscape = isLandscapeMode,

            activeOption = playerSpeed,
            activeOptionCallBack = { playerSpeed = it },
            showOptionsSheet = expanded,
            onShowOptionsSheet = { expanded = it }
        )

        // Declared after the player so it sits on top; padding is 8.dp top and end normally and
        // 24.dp and 32.dp when isFullScreen is true.
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(
                    start = 8.dp,
                    top = if (!isFullScreen) 8.dp else 24.dp,
                    end = if (!isFullScreen) 8.dp else 32.dp,
                    bottom = 8.dp
                )
                .size(28.dp)
                .background(
                    Color.Black.copy(alpha = 0.55f),
                    CircleShape
                )
                .sClickable {
                    // Nothing is stopped or hidden here; the caller's callback decides what
                    // closing means.
                    onClose()
                },
            contentAlignment = Alignment.Center
        ) {
            // A 16.dp icon centred in the 28.dp circle leaves 6.dp on each side.
            SIconView(
                Icons.Rounded.Close,
                modifier = Modifier.size(16.dp),
                tint = Color.White
            )
        }
    }
}
