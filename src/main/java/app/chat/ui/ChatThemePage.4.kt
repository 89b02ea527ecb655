package app.chat.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.progress.CircularProgressIndicator
import com.selvario.chat.ChatEntry
import com.selvario.chat.ChatMessage
import com.selvario.chat.ChatReplyTo
import com.selvario.chat.ChatStore
import com.selvario.chat.ChatSummary
import com.selvario.chat.ThemePick
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun writeBusy(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readSelectedKeys(state: MutableState<Set<String>>): Set<String> = state.value

private fun writeSelectedKeys(state: MutableState<Set<String>>, value: Set<String>) {
    state.value = value
}

/** Builds a sample message for the theme preview. */
private fun buildPreviewMessage(id: Long, text: String, author: String, second: Int, replyTo: ChatReplyTo? = null): ChatEntry {
    // Second 5 becomes "05", so each preview message gets its own minute-and-second stamp, such as
    // 01:05.
    val s = second.toString().padStart(2, '0')
    // The same "p" plus id string serves as both message id and sender id, so every preview
    // message has its own sender.
    return ChatEntry(ChatMessage(
        id = "p${id}",
        type = "preview",
        srtId = id,
        text = text,
        senderId = "p${id}",
        senderName = author,
        createdAt = "2026-11-09T01:$s:00Z",
        replyTo = replyTo
    ))
}

private fun readBackgroundColor(state: State<Color>): Color = state.value

private fun readBubbleColor(state: State<Color>): Color = state.value

private fun readToggleState(state: MutableState<Boolean>): Boolean = state.value

private fun writeToggleState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readAccentColor(state: State<Color>): Color = state.value

private fun cleanUnusedThemesOnDispose(
    store: ChatStore, state: MutableState<Set<String>>, scope: DisposableEffectScope
): DisposableEffectResult = scope.onDispose {
    // On dispose, the selected keys are replaced by whatever cleanupUnusedThemes returns.
    state.value = store.cleanupUnusedThemes()
}

/** Picks a theme by id, keeping the current dim value. */
private fun selectTheme(state: MutableState<ThemePick>, themeId: String) {
    writeThemePick(state, ThemePick(themeId, scale = readThemePick(state).scale))
}

/** Picks a theme by id, keeping the current dim value. */
private fun selectThemeFromList(state: MutableState<ThemePick>, themeId: String) {
    writeThemePick(state, ThemePick(themeId, scale = readThemePick(state).scale))
}

private fun markVisible(state: MutableState<Boolean>) {
    writeVisible(state, true)
}

@Composable
private fun WallpaperLabelText(state: MutableState<ThemePick>) {
    Text(wallpaperLabel(readThemePick(state)))
}

private fun applyThemeScale(state: MutableState<ThemePick>, scale: Float) {
    // Only scale changes; the theme and wallpaper are copied over.
    writeThemePick(state, readThemePick(state).copy(scale = scale))
}

/** Dim-photo slider, ranging from 0 to 0.8. */
@Composable
private fun AnimatedVisibilityScope.showThemeRow(state: MutableState<ThemePick>) {
    Column(
        modifier = Modifier
            .padding(horizontal = 20.dp)
    ) {
        androidx.compose.material3.Text(
            "Dim the photo in dark mode",
            style = androidx.compose.material3.MaterialTheme.typography.titleSmall
        )
        val v = readThemePick(state).scale
        // Remembered without keys, so the lambda keeps the first state object passed in; callers
        // must pass the same state for the life of this composable.
        val onChange = remember { { value: Float -> applyThemeScale(state, value) } }
        androidx.compose.material3.Slider(
            value = v,
            onValueChange = onChange,
            valueRange = 0f..0.8f
        )
    }
}

private fun selectWallpaper(state: MutableState<ThemePick>, wallpaper: String?) {
    // A null wallpaper is stored as given, and the other fields are kept.
    writeThemePick(state, readThemePick(state).copy(wallpaper = wallpaper))
}

private fun toggleEnabled(state: MutableState<Boolean>, value: Boolean) {
    writeEnabled(state, value)
}

@Composable
private fun EnabledSwitch(state: MutableState<Boolean>) {
    val checked = readEnabled(state)
    // Remembered without keys, so the lambda keeps the first state object it was given.
    val onChange = remember { { value: Boolean -> toggleEnabled(state, value) } }
    Switch(checked = checked, onCheckedChange = onChange)
}

private fun resetChatTheme(
    scope: CoroutineScope, busy: MutableState<Boolean>, summary: ChatSummary?, store: ChatStore,
    onSaved: (String) -> Unit, onDone: () -> Unit, enabled: MutableState<Boolean>
) {
    writeBusy(busy, true)
    scope.launch {
        try {
            // Reset stores a null theme; with a null summary it does nothing except clear busy.
            if (summary != null) {
                store.setChatTheme(summary, null)
                onDone()
            }
        } finally { busy.value = false }
    }
}

private fun saveThemePickAsync(
    scope: CoroutineScope, busy: MutableState<Boolean>, summary: ChatSummary?, store: ChatStore, onSaved: (String) -> Unit,
    pick: ThemePick?, onDone: () -> Unit, enabled: MutableState<Boolean>, pickState: MutableState<ThemePick?>
) {
    // Busy is set before the coroutine starts so the flag is already true on the next frame, and
    // the finally block clears it even if setChatTheme throws.
    busy.value = true
    scope.launch {
        try {
            // With a null summary nothing is saved and onDone is not called, but busy is still
            // cleared.
            if (summary != null) {
                val newId = store.setChatTheme(summary, pick)
                // onSaved fires only when the store returns a non-blank id that differs from the
                // chat's current theme id; onDone still runs after any save with a summary.
                if (newId.isNotBlank() && newId != summary.themeId) onSaved(newId)
                onDone()
            }
        } finally { busy.value = false }
    }
}

/** Button content: a spinner while saving, otherwise the label. */
@Composable
private fun RowScope.SetThemeLabel(busy: MutableState<Boolean>) {
    if (readSelected(busy)) {
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = MaterialTheme.colorScheme.onPrimary,
            strokeWidth = 2.dp
        )
    } else {
        Text("Set theme")
    }
}

@Composable
private fun ThemeActionBar(
    pick: ThemePick?, summary: ChatSummary?, scope: CoroutineScope, store: ChatStore,
    onSaved: (String) -> Unit, onDone: () -> Unit, enabled: MutableState<Boolean>,
    busy: MutableState<Boolean>, pickState: MutableState<ThemePick?>
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The reset button only shows when something is picked or a theme is already set
        if (pick != null || (readEnabled(enabled) && summary?.themeId != null)) {
            val canReset = !readSelected(busy)
            // The keys leave out pick because reset does not use it; busy and enabled are state
            // holders read at call time, so they need no key.
            val onReset = remember(scope, summary, store, onSaved, onDone) {
                { resetChatTheme(scope, busy, summary, store, onSaved, onDone, enabled) }
            }
            TextButton(onClick = onReset, enabled = canReset) {
                Text("Reset")
            }
        }
        // The weighted spacer puts Reset at the start and Set theme at the end.
        Spacer(Modifier.weight(1f))
        val canSave = !readSelected(busy)
        // Pick is a remember key so a new selection rebuilds the callback; without it the button
        // would save the pick from an earlier composition.
        val onSave = remember(scope, summary, store, onSaved, pick, onDone) {
            { saveThemePickAsync(scope, busy, summary, store, onSaved, pick, onDone, enabled, pickState) }
        }
        Button(onClick = onSave, enabled = canSave) {
            SetThemeLabel(busy)
        }
    }
}
