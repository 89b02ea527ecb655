package app.chat.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.selvario.chat.ChatStore
import com.selvario.chat.ChatSummary
import com.selvario.chat.ThemeCatalog
import com.selvario.chat.ThemeOption
import com.selvario.chat.ThemePick
import kotlinx.coroutines.CoroutineScope

// Scrollable settings body of the chat theme page, followed by the action bar.
@Composable
private fun ColumnScope.ChatThemeContent(
    resources: ThemeAssets,
    list: List<ThemeOption>,
    showApplyToAll: Boolean,
    pickState: MutableState<ThemePick>,
    wallpaperOptionsOpen: MutableState<Boolean>,
    applyToAllState: MutableState<Boolean>,
    initialPick: ThemePick,
    summary: ChatSummary,
    scope: CoroutineScope,
    store: ChatStore,
    onThemeSaved: (String) -> Unit,
    onBack: () -> Unit,
    isSaving: MutableState<Boolean>,
) {
    // These delegates write straight through to the caller's MutableState objects, so every edit
    // here is seen by ThemeActionBar, which gets the same pickState and applyToAllState.
    var selected by pickState
    var showWallpaperOptions by wallpaperOptionsOpen
    var applyToAll by applyToAllState

    // weight(1f) gives the scrolling body only the height left over, which keeps the action bar
    // below it pinned and always visible.
    Column(
        modifier = Modifier
            .weight(1f)
            .verticalScroll(rememberScrollState())
    ) {
        val preview = rememberThemePreview(selected, resources)
        ThemePreview(
            preview,
            Modifier
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .fillMaxWidth()
                .height(300.dp)
        )
        SectionTitle("Themes")

        // Rebuilt only when list changes, not on every pick.
        val themes = remember(list) { ThemeCatalog.allThemes(list) }
        val instituteThemes = themes.filter { it.fromInstitute }
        // The first built-in theme leads, followed by the institute's own themes.
        ThemeGrid(
            resources,
            themes.filter { !it.fromInstitute }.take(1) + instituteThemes,
            selected.themeId
        ) { picked -> selected = selected.copy(themeId = picked) }

        // The label sits under the first grid, so it only appears when there are institute themes
        // above it.
        if (instituteThemes.isNotEmpty()) {
            Text(
                text = "From your institute",
                modifier = Modifier.padding(start = 20.dp, top = 2.dp, bottom = 4.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
        }

        // drop(1) mirrors take(1) above, so each built-in theme is shown exactly once; with no
        // built-ins both grids skip them.
        ThemeGrid(
            resources,
            themes.filter { !it.fromInstitute }.drop(1),
            selected.themeId
        ) { picked -> selected = selected.copy(themeId = picked) }

        HorizontalDivider(Modifier.padding(vertical = 8.dp))

        ListItem(
            headlineContent = { Text("Wallpaper") },
            modifier = Modifier.clickable { showWallpaperOptions = true },
            supportingContent = { Text(wallpaperLabel(selected)) },
            leadingContent = { Icon(Icons.Outlined.Edit, contentDescription = null) },
            trailingContent = { Icon(Icons.Outlined.KeyboardArrowRight, contentDescription = null) },
            colors = ListItemDefaults.colors(containerColor = Color.Transparent),
        )

        // The photo preview animates in and out as wallpaperType switches to or from "photo".
        AnimatedVisibility(
            visible = selected.wallpaperType == "photo",
            enter = expandVertically() + fadeIn(),
            exit = shrinkVertically() + fadeOut(),
        ) {
            PhotoWallpaperPreview(selected)
        }

        SectionTitle("Chat colour")
        // copy keeps the theme and wallpaper choices; only the bubble colour changes.
        BubbleColours(selected.bubbleColour) { picked -> selected = selected.copy(bubbleColour = picked) }

        if (showApplyToAll) {
            HorizontalDivider(Modifier.padding(vertical = 8.dp))
            ListItem(
                headlineContent = { Text("Apply to all chats") },
                supportingContent = { Text("Use this theme in every chat") },
                leadingContent = { Icon(Icons.Outlined.Person, contentDescription = null) },
                trailingContent = {
                    Switch(checked = applyToAll, onCheckedChange = { applyToAll = it })
                },
                colors = ListItemDefaults.colors(containerColor = Color.Transparent),
            )
        }

        Spacer(Modifier.height(16.dp))
    }

    // The bar reads pickState and applyToAllState at save time, so it sees the latest edits, not a
    // snapshot.
    Surface(tonalElevation = 3.dp) {
        ThemeActionBar(
            initialPick,
            summary,
            scope,
            store,
            onThemeSaved,
            onBack,
            applyToAllState,
            isSaving,
            pickState,
        )
    }
}

private fun closeWallpaperDialog(wallpaperDialogOpen: MutableState<Boolean>) {
    wallpaperDialogOpen.value = false
}

private fun markSeen(seenIds: MutableState<Set<String>>, id: String) {
    // Assigning a new Set is what notifies Compose; adding an id already present leaves the
    // contents unchanged.
    seenIds.value = seenIds.value + id
}

// A photo URI is only kept for the "photo" wallpaper type.
private fun applyWallpaper(
    pickState: MutableState<ThemePick>,
    wallpaperDialogOpen: MutableState<Boolean>,
    type: String,
    photoUri: String,
) {
    // The pick is updated before the dialog closes, and a non-photo type drops any earlier
    // photoUri.
    pickState.value = pickState.value.copy(
        wallpaperType = type,
        photoUri = if (type == "photo") photoUri else null,
    )
    wallpaperDialogOpen.value = false
}

/**
 * Returns the same name whatever sender id is passed.
 */
private val previewSenderName: (String) -> String = { "Teacher" }

private val previewOnBack: () -> Unit = {}

private val previewOnSave: () -> Unit = {}

private val previewOnDismiss: () -> Unit = {}

private val previewOnColour: (Long) -> Unit = {}

private val previewOnSelect: (String) -> Unit = {}
