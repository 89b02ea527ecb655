/*
 * Shows a course preview video with a round close button over its top end corner.
 * CoursePreviewPlayer remembers the open settings page, starting at SettingsPage.NONE, and a
 * Boolean full-screen request flag, starting false. It passes both states and its
 * BoxWithConstraints scope to PlayerContent. PlayerContent feeds both states into
 * VideoPlayerComposable and writes player callbacks back through the private helpers, which
 * recomposes the player with the new values.
 */
package coursedetails.components

import app.animation.VideoPlayerComposable
import components.modifiers.sClickable
import app.icon.drawIcon
import app.platform.PlayerConfig
import app.platform.SettingsPage
import app.player.PlayerViewModel
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Course preview player. The close button is drawn over the player surface
 * at the top end.
 */
@Composable
fun CoursePreviewPlayer(
    playerHost: PlayerViewModel,
    accentColor: Color,
    isFullScreen: Boolean,
    onClose: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Both states are remembered here, so they survive recompositions of PlayerContent and are
    // reset only when this composable leaves the composition.
    val opPlayerState = remember{mutableStateOf<SettingsPage>(SettingsPage.NONE)}
    val NotifState = remember{ mutableStateOf<Boolean>(false) }
    BoxWithConstraints(modifier = modifier) {
        // Arguments are matched by position, so the SettingsPage state goes into the parameter
        // named NotifState and the Boolean state into opPlayerState, as the parameter types
        // require.
        PlayerContent(playerHost, isFullScreen, onClose, opPlayerState, NotifState, this)
    }
}

@Composable
private fun PlayerContent(
    playerHost: PlayerViewModel,
    isFullScreen: Boolean,
    onClose: () -> Unit,
    NotifState: MutableState<SettingsPage>,
    opPlayerState: MutableState<Boolean>,
    boxScope: BoxWithConstraintsScope,
){
    // Landscape comes from the box's maximum constraints. For example, 1080 by 608 px gives true,
    // which adds a 32dp bottom inset, mirrors the overlay and passes isFullScreen = true to the
    // player. Equal sides count as portrait.
    val isLandscape = boxScope.constraints.maxWidth > boxScope.constraints.maxHeight
    val config = PlayerConfig(
        showSpeedSelector = true,
        showMoreControlsButton = true,
        showControlsBackground = true,
        playerBackgroundColor = Color.Red,
        settingsMenuBackgroundColor = Color.Red,
        settingsTextColor = Color.White.copy(alpha = 0.45f),
        controlsIconColor = Color.White,
        paddingHorizontal = 0.dp,
        paddingTop = 36.dp,
        showSeekBar = true,
        controlsAutoHideSeconds = 3,
        showTitle = false,
        showCenterControls = true,
        // Extra bottom inset only in landscape
        paddingBottom = if (isLandscape) 32.dp else 0.dp,
        showLockButton = false,
        showPipButton = false,
        showSubtitleButton = false,
        showCastButton = false,
        showNextButton = false,
        enableMirroredOverlayLayout = isLandscape,
        showRotateButton = false,
    )
    // The player's full-screen mode follows isLandscape, not the caller's isFullScreen. The
    // settings callbacks are remembered without keys, which works because the states they write
    // stay the same objects for the life of CoursePreviewPlayer.
    VideoPlayerComposable(
        sModifier = Modifier
            .fillMaxWidth()
            .background(Color.Black),
        videoPlayerViewModel = playerHost,
        playerConfig = config,
        isFullScreen = isLandscape,
        showSettings = getPlayerState(NotifState),
        onShowSettingsChange = remember { { page: SettingsPage -> onPlayerStateChange(NotifState, page) } },
        fullScreenRequested = getFlagState(opPlayerState),
        onFullScreenClick = remember { { newState: Boolean -> onFlagChange(opPlayerState, newState) } },
    )

    // Close button drawn on top of the player.
    Box(
        modifier = with(boxScope) { Modifier.align(Alignment.TopEnd) }
            .padding(
                start = 8.dp,
                top = if (!isFullScreen) 8.dp else 24.dp,
                end = if (!isFullScreen) 8.dp else 32.dp,
                bottom = 8.dp
            )
            .size(28.dp)
            .background(Color.Black.copy(alpha = 0.55f), shape = CircleShape)
            .sClickable(onClick = remember(onClose){{ onClose() }}),
        contentAlignment = Alignment.Center
    ) {
        // The 16dp icon is centred in the 28dp circle. The circle's top and end padding grow to
        // 24dp and 32dp when the caller reports full screen.
        drawIcon(
            imageVector = Icons.Filled.Close,
            modifier = Modifier.size(16.dp),
            tint = Color.White
        )
    }
}

    /**
     * These helpers only read or write a MutableState's value, and a write makes every composable
     * that read that value recompose.
     */
    private fun getPlayerState(opPlayerState: MutableState<SettingsPage>): SettingsPage {
        return opPlayerState.value
    }

    private fun setPlayerState(opPlayerState: MutableState<SettingsPage>, value: SettingsPage) {
        opPlayerState.value = value
    }

    private fun getFlagState(NotifState: MutableState<Boolean>): Boolean {
        return NotifState.value
    }

    private fun setFlagState(NotifState: MutableState<Boolean>, value: Boolean) {
        NotifState.value = value
    }

    /**
     * The change handlers pass each player choice to its setter unchanged, so the latest choice
     * replaces the stored one.
     */
    private fun onPlayerStateChange(NotifState: MutableState<SettingsPage>, page: SettingsPage) {
        setPlayerState(NotifState, page)
    }

    private fun onFlagChange(NotifState: MutableState<Boolean>, f: Boolean) {
        setFlagState(NotifState, f)
    }
