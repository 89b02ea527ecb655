/*
 * Lets the user choose a chat theme: round colour swatches, labelled wallpaper action tiles, live
 * chat previews and a full wallpaper page. That page imports a photo picked from the device. The
 * chosen image is copied through ChatStore.saveWallpaper, and only a non-null path is passed on to
 * the callbacks. A Boolean MutableState marks the page busy during the copy, and launchPicker will
 * not open the picker while that flag is set. The remaining small helpers read or write Compose
 * state, or call a theme callback with fixed or picked values.
 */
package app.chat.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.selvario.chat.ChatSettings
import com.selvario.chat.ChatStore
import com.selvario.chat.ThemePick
import com.selvario.chat.ThemePrefs
import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.dialogs.FileKitType
import io.github.vinceglb.filekit.dialogs.compose.PickerResultLauncher
import io.github.vinceglb.filekit.path
import io.github.vinceglb.filekit.dialogs.compose.rememberFilePickerLauncher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.selvario.chat.ChatEntry
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.filled.CheckCircle
import com.selvario.chat.ThemeBubble
import com.selvario.chat.ThemeWallpaper

@Composable
internal fun Swatch(
  brush: Brush,
  selected: Boolean,
  onClick: () -> Unit,
): Unit {
  // The ring fades between the outline and primary colours over 160 ms instead of jumping when the
  // selection changes.
  val ring: Color by animateColorAsState(
    if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline,
    tween(160),
    label = "swatch")
  // A thicker ring on the selected swatch marks the choice even where the two ring colours look
  // alike.
  val ringWidth: Dp = if (selected) 3.dp else 1.dp
  // Modifier order matters here. The border is drawn on the full 48 dp circle, and padding insets
  // the rest. The clipped fill and touch area are therefore a 48 − 2 × 5 = 38 dp circle with a gap
  // inside the ring.
  Box(
    modifier = Modifier
        .size(48.dp)
        .border(ringWidth, ring, CircleShape)
        .padding(5.dp)
        .clip(CircleShape)
        .background(brush)
        .clickable(onClick = onClick),
    contentAlignment = Alignment.Center) {
    if (selected) {
      // The check mark is drawn white on top of the swatch's brush. It has no content description.
      Icon(
        imageVector = Icons.Filled.Check,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
        tint = Color.White)
    }
  }
}

@Composable
internal fun WallpaperPage(
  store: ChatStore,
  env: ChatThemeSettings2,
  pick: ThemePick,
  onDismiss: () -> Unit,
  onPhoto: (String) -> Unit,
  onPick: (String?, String?) -> Unit,
): Unit {
  // This scope is tied to the composition, so an import still running is cancelled if the page
  // leaves composition.
  val scope: CoroutineScope = rememberCoroutineScope()
  // This is true only while saveWallpaper runs. It is passed to the page body as expanded.
  val picking: MutableState<Boolean> = remember { mutableStateOf(false) }
  // Imports the chosen photo in the background while the page shows progress.
  val launcher = rememberFilePickerLauncher(type = FileKitType.Image) { file ->
    if (file != null) {
      // The flag is set inside the coroutine, just before the suspending save starts.
      scope.launch {
        picking.value = true
        val path: String? = store.saveWallpaper(file)
        picking.value = false
        // A null path means the copy gave nothing to use, and then neither callback is called. On
        // success, onPhoto runs before onPick receives the "photo" wallpaper with the same path.
        if (path != null) {
          onPhoto(path)
          onPick("photo", path)
        }
      }
    }
  }
  // The body is built with WallpaperPage using named arguments: the current pick, the settings,
  // the busy flag and the picker launcher. onPick is its theme action callback.
  ChatFullPage(
    title = "Wallpaper",
    onBack = onDismiss,
  ) {
    WallpaperPage(
      pick = pick,
      settings = env,
      expanded = picking,
      photoPicker = launcher,
      onThemeAction = onPick,
    )
  }
}

@Composable
internal fun WallpaperAction(
  icon: ImageVector,
  label: String,
  selected: Boolean,
  modifier: Modifier,
  onClick: () -> Unit,
): Unit {
  // This uses the same 160 ms colour animation as Swatch, so tiles and swatches change selection
  // colour at the same pace.
  val borderColor: Color by animateColorAsState(
    if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline,
    tween(160),
    label = "action")
  // The clip comes before the border and uses the same 14 dp shape, so the outline follows the
  // rounded corners. The clickable comes before the vertical padding, so the whole tile responds
  // to taps, including its 14 dp top and bottom margins.
  Column(
    modifier = modifier
        .clip(RoundedCornerShape(14.dp))
        .border(if (selected) 2.dp else 1.dp, borderColor, RoundedCornerShape(14.dp))
        .clickable(onClick = onClick)
        .padding(vertical = 14.dp),
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    Icon(icon, null, tint = MaterialTheme.colorScheme.primary)
    Spacer(Modifier.height(6.dp))
    Text(label, textAlign = TextAlign.Center, style = MaterialTheme.typography.labelMedium)
  }
}

/**
 * Plain reads and writes of Compose state values. A write through these functions makes
 * composables that read the same state recompose.
 */
private fun readThemePrefs(state: State<ThemePrefs>): ThemePrefs {
  return state.value
}

private fun readChatSettings(state: State<ChatSettings>): ChatSettings {
  return state.value
}

internal fun readThemePick(state: MutableState<ThemePick>): ThemePick {
  return state.value
}

internal fun writeThemePick(state: MutableState<ThemePick>, value: ThemePick): Unit {
  state.value = value
}

internal fun readEnabled(state: MutableState<Boolean>): Boolean {
  return state.value
}

internal fun writeEnabled(state: MutableState<Boolean>, value: Boolean): Unit {
  state.value = value
}

private fun readVisible(state: MutableState<Boolean>): Boolean {
  return state.value
}

internal fun writeVisible(state: MutableState<Boolean>, value: Boolean): Unit {
  state.value = value
}

internal fun readSelected(state: MutableState<Boolean>): Boolean {
  return state.value
}

// Content of the theme preview: a rounded card showing the theme background
// with a "Today" label and sample messages anchored to the bottom.
@Composable
private fun themePreviewContent(
    modifier: Modifier,
    config: ChatThemeConfig,
    messages: List<ChatEntry>,
    currentUserId: String
) {
    // The card is clipped to 20 dp corners before the background is drawn, so the wallpaper and
    // bubbles inside are cut to the same corners.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(20.dp))
            .background(MaterialTheme.colorScheme.surfaceContainer)
    ) {
        ChatWallpaper(config)
        // The sample messages sit at the bottom centre, 10 dp above the card edge, in the same way
        // chat messages collect at the bottom.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 10.dp)
        ) {
            SectionLabel("Today")
            // The sender check compares each message's senderId with currentUserId. Only the entry
            // at index 1 gets true for the fourth argument. Every callback passed in is empty, so
            // the preview bubbles trigger nothing.
            messages.forEachIndexed { index, message ->
                ChatBubble(
                    message,
                    message.message.senderId == currentUserId,
                    BubbleRun(true, true),
                    index == 1,
                    { _: String -> "" },
                    false,
                    {},
                    {},
                    {},
                    { _: Long -> },
                    { _: String -> },
                    currentUserId
                )
            }
        }
    }
}

// Forwards the chosen item's id to the selection callback.
private fun invokeSelection(callback: (String) -> Unit, item: ChatItem) {
    callback(item.path)
}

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
    // The inner clip radius of 11 dp is the outer 14 dp minus the 3 dp padding. This keeps the
    // inner corners concentric with the 2.5 dp border. The border colour is read from a State, so
    // the caller can animate it.
    Box(
        modifier
            .border(2.5.dp, color.value, RoundedCornerShape(14.dp))
            .padding(3.dp)
            .clip(RoundedCornerShape(11.dp))
            .background(MaterialTheme.colorScheme.surface),
        contentAlignment = Alignment.TopStart
    ) {
        ChatWallpaper(config)
        // With details off, only the wallpaper is drawn, with no bubbles.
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
                // The corner order is topStart, topEnd, bottomEnd, bottomStart. The sharp 3 dp
                // corner is bottom-end here and bottom-start on the other bubbles. This puts the
                // tail on the side of each bubble's alignment.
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
        // The badge scales and fades in and out, so toggling checked animates it rather than
        // making it pop.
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

internal fun invokeNonePair(function: (String?, String?) -> Unit) {
    // This passes the literal "none" as the first value. That is different from invokeNullPair,
    // which passes null for both.
    function("none", null)
}

internal fun invokeNullPair(function: (String?, String?) -> Unit) {
    function(null, null)
}

internal fun invokeWallpaperCallback(function: (String?, String?) -> Unit, wallpaper: ThemeWallpaper) {
    // Only the wallpaper's id is forwarded. The second value is always null here, unlike the photo
    // case, which also carries a path.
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
    picked: PlatformFile?
) {
    if (picked == null) {
        return
    }
    // Busy is set synchronously, before the coroutine is launched. A second tap on launchPicker in
    // the same frame therefore already sees the flag and does not open another picker.
    busy.value = true
    scope.launch {
        applyPicked(store, function, function1, picked, busy)
    }
}

// Opens the picker only while no earlier pick is still being applied.
internal fun launchPicker(launcher: PickerResultLauncher, busy: MutableState<Boolean>) {
    if (!busy.value) {
        launcher.launch()
    }
}

// Saves the picked photo as a wallpaper and hands its name on as the "photo" wallpaper; the page
// is no longer busy once the copy is done, whether or not it worked.
private suspend fun applyPicked(
    store: ChatStore,
    function: (String?) -> Unit,
    function1: (String?, String?) -> Unit,
    picked: PlatformFile,
    busy: MutableState<Boolean>,
) {
    // This suspends while the image is copied. Busy is cleared right after, before the callbacks
    // run, so the page stops showing progress even when the path is null.
    val path = store.saveWallpaper(picked)
    busy.value = false
    if (path != null) {
        function(path)
        // The first callback gets the bare path. The pair callback then gets "photo" with that
        // path, the same order WallpaperPage uses.
        function1("photo", path)
    }
}
