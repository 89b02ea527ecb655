package app.chat.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.selvario.chat.ChatStore
import com.selvario.chat.ThemeBubble
import com.selvario.chat.ThemeWallpaper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Live preview of a chat in the chosen theme. With details on it shows
// sample bubbles; a badge in the corner marks the selected theme.
@Composable
private fun MiniChatContent(
    modifier: Modifier,
    color: State<Color>,
    config: ChatThemeConfig?,
    showDetails: Boolean,
    checked: Boolean
) {
    // The inner radius of 11dp is the 14dp border radius minus the 3dp padding, so the clipped
    // content follows the border's curve.
    Box(
        modifier
            .border(2.5.dp, color.value, RoundedCornerShape(14.dp))
            .padding(3.dp)
            .clip(RoundedCornerShape(11.dp))
            .background(MaterialTheme.colorScheme.surface),
        contentAlignment = Alignment.TopStart
    ) {
        // Box draws children in order, so the wallpaper goes first and the bubbles and badge are
        // painted over it.
        ChatLook.chatWallpaper(this, config)
        if (showDetails) {
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(8.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.Start
            ) {
                // "Them" bubble
                Box(
                    Modifier
                        .fillMaxWidth(0.62f)
                        .height(16.dp)
                        .background(
                            MaterialTheme.colorScheme.primary,
                            RoundedCornerShape(8.dp, 8.dp, 8.dp, 3.dp)
                        )
                )
                // "Me" bubble
                val meShape = RoundedCornerShape(8.dp, 8.dp, 3.dp, 8.dp)
                // Uses the config's gradient when there is one; a null config or no gradient falls
                // back to the secondary color.
                Box(
                    Modifier
                        .align(Alignment.End)
                        .fillMaxWidth(0.66f)
                        .height(16.dp)
                        .then(
                            config?.gradient?.let { Modifier.background(it, meShape) }
                                ?: Modifier.background(MaterialTheme.colorScheme.secondary, meShape)
                        )
                )
                // "Them" bubble
                Box(
                    Modifier
                        .fillMaxWidth(0.45f)
                        .height(16.dp)
                        .background(
                            MaterialTheme.colorScheme.primary,
                            RoundedCornerShape(8.dp, 8.dp, 8.dp, 3.dp)
                        )
                )
            }
        }
        // Declared last so the badge sits above everything, and it stays composed until its exit
        // animation ends.
        AnimatedVisibility(
            visible = checked,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(5.dp),
            enter = scaleIn() + fadeIn(),
            exit = scaleOut() + fadeOut()
        ) {
            Icon(Icons.Filled.CheckCircle, contentDescription = null)
        }
    }
}

// Click handlers that pass fixed or picked values on to the theme callbacks.
private fun invokeNullCallback(function: (String?) -> Unit) {
    function(null)
}

private fun invokeNonePair(function: (String?, String?) -> Unit) {
    // Passes the literal "none", not null, so the receiver can tell this apart from
    // invokeNullPair.
    function("none", null)
}

private fun invokeNullPair(function: (String?, String?) -> Unit) {
    function(null, null)
}

private fun invokeWallpaperCallback(function: (String?, String?) -> Unit, wallpaper: ThemeWallpaper) {
    // Only the wallpaper id is passed; the second value is always null here.
    function(wallpaper.id, null)
}

private fun invokeBubbleCallback(function: (String?) -> Unit, bubble: ThemeBubble) {
    function(bubble.id)
}

// Marks the page busy and applies the picked item in the background; nothing picked does nothing.
private fun onPicked(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    store: ChatStore,
    function: (String?) -> Unit,
    function1: (String?, String?) -> Unit,
    picked: hR.f?
) {
    // A cancelled pick leaves busy untouched, so the picker stays available.
    if (picked == null) {
        return
    }
    // Busy is set before the coroutine starts, so launchPicker already refuses a second open
    // before applyPicked runs.
    busy.value = true
    scope.launch {
        applyPicked(store, function, function1, picked, busy)
    }
}

// Opens the picker only while no earlier pick is still being applied.
private fun launchPicker(launcher: hT.e_2, busy: MutableState<Boolean>) {
    // While a pick is being applied, a tap is dropped, not queued.
    if (!busy.value) {
        launcher.a()
    }
}
