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
import io.github.vinceglb.filekit.dialogs.FileKitType
import io.github.vinceglb.filekit.dialogs.compose.rememberFilePickerLauncher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun Swatch(
  brush: Brush,
  selected: Boolean,
  onClick: () -> Unit,
): Unit {
  // Only the ring colour animates, over 160 ms. The width jumps between 1dp and 3dp at once.
  val ring: Color by animateColorAsState(
    if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline,
    tween(160),
    label = "swatch")
  val ringWidth: Dp = if (selected) 3.dp else 1.dp
  // Modifier order matters: the border spans the full 48dp, then the 5dp padding leaves a 38dp
  // circle that is clipped, filled and made clickable. Taps on the gap between ring and fill do
  // nothing.
  Box(
    modifier = Modifier
        .size(48.dp)
        .border(ringWidth, ring, CircleShape)
        .padding(5.dp)
        .clip(CircleShape)
        .background(brush)
        .clickable(onClick = onClick),
    contentAlignment = Alignment.Center) {
    // The check mark is decorative, so it has no content description. It is white whatever the
    // fill is.
    if (selected) {
      Icon(
        imageVector = Icons.Filled.Check,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
        tint = Color.White)
    }
  }
}

@Composable
private fun WallpaperPage(
  store: ChatStore,
  env: ChatThemeSettings,
  pick: ThemePick,
  onDismiss: () -> Unit,
  onPhoto: (String) -> Unit,
  onPick: (asset: String, label: String) -> Unit,
): Unit {
  // This scope is cancelled when the page leaves composition, which also stops an import still in
  // progress.
  val scope: CoroutineScope = rememberCoroutineScope()
  val picking: MutableState<Boolean> = remember { mutableStateOf(false) }
  // Imports the chosen photo in the background while the page shows progress.
  val launcher = rememberFilePickerLauncher(type = FileKitType.Image) { file ->
    if (file != null) {
      // The flag is raised before the save and cleared after it, whatever the result. A null path
      // means the save failed, so onPhoto is skipped and the current wallpaper stays.
      scope.launch {
        picking.value = true
        val path: String? = store.saveWallpaper(file)
        picking.value = false
        if (path != null) {
          onPhoto(path)
        }
      }
    }
  }
  ChatFullPage(
    title = "Wallpaper",
    onBack = onDismiss,
  ) {
    ChatWallpaperPage(
      pick = pick,
      launcher = launcher,
      onPick = onPick,
      picking = picking,
      env = env,
    )
  }
}

@Composable
private fun WallpaperAction(
  icon: ImageVector,
  label: String,
  selected: Boolean,
  modifier: Modifier,
  onClick: () -> Unit,
): Unit {
  // The border colour animates over 160 ms, while the width switches at once.
  val borderColor: Color by animateColorAsState(
    if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline,
    tween(160),
    label = "action")
  // The clip comes before clickable so the ripple stays inside the rounded corners. The padding
  // comes after clickable so the whole tile, padding included, takes taps.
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

private fun readThemePrefs(state: State<ThemePrefs>): ThemePrefs {
  return state.value
}

private fun readChatSettings(state: State<ChatSettings>): ChatSettings {
  return state.value
}

private fun readThemePick(state: MutableState<ThemePick>): ThemePick {
  return state.value
}

private fun writeThemePick(state: MutableState<ThemePick>, value: ThemePick): Unit {
  state.value = value
}

private fun readEnabled(state: MutableState<Boolean>): Boolean {
  return state.value
}

private fun writeEnabled(state: MutableState<Boolean>, value: Boolean): Unit {
  state.value = value
}

private fun readVisible(state: MutableState<Boolean>): Boolean {
  return state.value
}

private fun writeVisible(state: MutableState<Boolean>, value: Boolean): Unit {
  state.value = value
}

private fun readSelected(state: MutableState<Boolean>): Boolean {
  return state.value
}
