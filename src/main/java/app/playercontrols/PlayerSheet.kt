package app.playercontrols

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigationevent.NavigationEventInfo
import androidx.navigationevent.compose.NavigationBackHandler
import androidx.navigationevent.compose.rememberNavigationEventState
import app.player.model.PlayerConfig
import app.videoplayer.ui2.AnimatedClickableIcon

/**
 * The player's option sheet: a panel in the theme's surface colour over the video with a [title], closed by a tap beside
 * it or by back ([onDismiss]); [content] is its list of rows.
 */
@Composable
fun PlayerSheet(
    visible: Boolean,
    onDismiss: () -> Unit,
    title: String,
    maxHeight: Dp = 380.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    // While the sheet is open, back (Escape) closes it alone; the screen's back takes the next one.
    NavigationBackHandler(rememberNavigationEventState(NavigationEventInfo.None), visible, onBackCompleted = onDismiss)
    AnimatedVisibility(visible, enter = fadeIn(), exit = fadeOut()) {
        Box(
            Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.4f)).clickable(onClick = onDismiss),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                Modifier.widthIn(max = 360.dp).heightIn(max = maxHeight)
                    .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(12.dp))
                    .clickable(enabled = false) {}
                    .padding(vertical = 8.dp),
            ) {
                Text(title, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold, modifier = Modifier.padding(16.dp, 8.dp))
                CompositionLocalProvider(LocalContentColor provides MaterialTheme.colorScheme.onSurface) { content() }
            }
        }
    }
}

/** One row of a [PlayerSheet]; the [active] one is bold with a check. */
@Composable
fun SheetOptionRow(text: String, active: Boolean, onClick: () -> Unit) {
    androidx.compose.foundation.layout.Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text,
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = if (active) FontWeight.Bold else FontWeight.Normal,
            modifier = Modifier.weight(1f),
        )
        if (active) Icon(Icons.Filled.Check, contentDescription = "Selected", tint = MaterialTheme.colorScheme.primary)
    }
}

/** While the screen is locked: the lock button alone, which unlocks ([onLockScreenToggle]). */
@Composable
fun LockScreenControls(
    playerConfig: PlayerConfig,
    showControls: Boolean,
    onLockScreenToggle: () -> Unit,
    paddingValues: PaddingValues,
) {
    AnimatedVisibility(showControls, enter = fadeIn(), exit = fadeOut()) {
        BoxWithConstraints(Modifier.fillMaxSize().padding(paddingValues), contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                AnimatedClickableIcon(
                    imageVector = Icons.Filled.Lock,
                    contentDescription = "Unlock",
                    tint = playerConfig.iconColor(),
                    iconSize = playerConfig.iconSize,
                    animationDuration = playerConfig.animationDuration(),
                    onClick = onLockScreenToggle,
                )
                // The text's size is its box's width / 1.5: the box it reads is the lock icon's
                // (28 dp gives about 19 sp), not the whole player's, which gave text wider than
                // the player.
                val iconBox = object : BoxWithConstraintsScope by this@BoxWithConstraints {
                    override val maxWidth = playerConfig.iconSize
                }
                LockScreenSingletons.lockScreenContent(iconBox)
            }
        }
    }
}

/** The compact bottom bar: the full-screen button alone at the bottom end. */
@Composable
fun CompactBottomControls(
    playerConfig: PlayerConfig,
    paddingValues: PaddingValues,
    isFullScreen: Boolean,
    onFullScreenToggle: () -> Unit,
) {
    Box(Modifier.fillMaxSize().padding(paddingValues).padding(bottom = playerConfig.bottomPadding)) {
        Box(Modifier.align(Alignment.BottomEnd).padding(16.dp)) {
            AnimatedClickableIcon(
                imageVector = if (isFullScreen) Icons.Filled.FullscreenExit else Icons.Filled.Fullscreen,
                contentDescription = "FullScreen",
                tint = playerConfig.iconColor(),
                iconSize = playerConfig.iconSize,
                animationDuration = playerConfig.animationDuration(),
                onClick = onFullScreenToggle,
            )
        }
    }
}
