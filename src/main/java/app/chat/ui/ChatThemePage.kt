package app.chat.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.selvario.chat.ChatReplyTo
import com.selvario.chat.ChatStore
import com.selvario.chat.ChatSummary
import com.selvario.chat.ThemePick
import com.selvario.chat.WallpaperRegistry
import kotlinx.coroutines.launch

/**
 * Edits the theme of one chat, or of all chats when [chat] is null.
 */
@Composable
fun ChatThemePage(store: ChatStore, chat: ChatSummary?, onDismiss: () -> Unit,
                  say: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    val themes by store.themes.collectAsStateWithLifecycle()
    val settings by store.settings.collectAsStateWithLifecycle()
    // A missing settings object or theme yields an empty palette list.
    val palettes = settings?.theme?.palettes.orEmpty()
    // The catalog is rebuilt only when the palette list changes, not on every recomposition.
    val catalog = remember(palettes) { ThemeCatalog(palettes, store::wallpaperPath) }

    val chatPick = if (chat == null) themes.global else themes.perChat[chat.id]
    // Remembered without keys, so the draft is seeded once from the saved pick, or the store's
    // default when none is saved, and later store updates don't overwrite the user's edits.
    var theme by remember {
        mutableStateOf(chatPick ?: store.defaultPick(chat?.id, chat?.kind))
    }

    // Group owners and managers may edit the chat's theme.
    val canEdit = chat != null && chat.isGroup && (chat.role == "owner" || chat.role == "manager")

    var darkPreview by remember { mutableStateOf(false) }
    var showWallpaperSheet by remember { mutableStateOf(false) }
    var saving by remember { mutableStateOf(false) }
    var uploaded by remember { mutableStateOf(emptySet<String>()) }

    // Keyed on Unit, so this runs only when the page leaves composition; it reads the latest set
    // of paths uploaded during this visit, not the empty set from the first composition.
    DisposableEffect(Unit) {
        onDispose { store.discardUnusedWallpapers(uploaded) }
    }

    val subtitle = chat?.title ?: "All chats"
    SettingsPage("Chat theme", onDismiss, subtitle) {
        ThemeCard(catalog, theme, darkPreview, Modifier.fillMaxWidth().padding(16.dp))

        Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Text("Dark preview", Modifier.weight(1f))
            Switch(darkPreview, { darkPreview = it })
        }

        SectionLabel("Chat theme")
        PaletteRow(catalog, palettes, theme.palette) { theme = theme.copy(palette = it) }

        SectionLabel("Wallpaper")
        Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Text("Current: ${wallpaperLabel(theme)}", Modifier.weight(1f),
                style = MaterialTheme.typography.titleSmall)
            TextButton({ showWallpaperSheet = true }) {
                Text("Change")
            }
        }

        Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.End) {
            // Reset is offered only when this chat, or the global setting, already has a saved
            // pick.
            if (chatPick != null) {
                TextButton({
                    scope.launch {
                        // Saves null in place of a pick, then closes the page without the "Theme
                        // saved" message.
                        store.saveTheme(chat?.id, null, canEdit)
                        onDismiss()
                    }
                }) {
                    Text("Reset to default")
                }
            }
            Button({
                // Disables Save until the save coroutine finishes, so a double tap doesn't start
                // two saves.
                saving = true
                scope.launch {
                    store.saveTheme(chat?.id, theme, canEdit)
                    saving = false
                    say("Theme saved")
                    onDismiss()
                }
            }, enabled = !saving) {
                Text("Save")
            }
        }
    }

    if (showWallpaperSheet) {
        WallpaperSheet(
            store, catalog, theme,
            { showWallpaperSheet = false },
            { uploaded = uploaded + it },
            { wallpaper, path ->
                theme = theme.copy(wallpaper = wallpaper, wallpaperPath = path)
                showWallpaperSheet = false
            },
        )
    }
}

/** Readable name of the wallpaper a pick uses. */
private fun wallpaperLabel(pick: ThemePick): String = when (pick.wallpaper) {
    // Null means the theme's own wallpaper; an id the registry doesn't know falls back to the same
    // label.
    null -> "The theme's"
    "none" -> "No wallpaper"
    "photo" -> "My photo"
    else -> WallpaperRegistry.find(pick.wallpaper)?.label ?: "The theme's"
}

@Composable
private fun SectionLabel(text: String) {
    Text(text, Modifier.padding(start = 20.dp, top = 14.dp, end = 20.dp, bottom = 8.dp),
        color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Medium,
        style = MaterialTheme.typography.titleSmall)
}

/** A short sample conversation drawn in the given look. */
@Composable
fun ThemePreview(look: ChatLook?, modifier: Modifier) {
    val me = "me"
    // Built once per composition of the preview; only the look changes between previews.
    val messages = remember {
        listOf(
            previewMessage(1L, "t", "Good morning! Class starts at 7 \u2600\ufe0f", 15),
            previewMessage(2L, me, "Thank you sir, I will be there \ud83d\ude4f", 16,
                ChatReplyTo(1L, "t", "Good morning! Class starts at 7 \u2600\ufe0f")),
            previewMessage(3L, "t", "Bring your notebook \ud83d\udcd2", 17),
        )
    }
    ProvideChatLook(look) {
        Column(modifier) {
            // A bubble counts as the user's own only when its sender is exactly "me".
            messages.forEach { ChatBubble(it, look, mine = it.sender == me) }
        }
    }
}
