/*
 * Builds the Compose screens that edit a chat's theme, either for one chat or for all chats.
 * ChatThemePage keeps an editable ThemePick in remembered state, seeded from the store's saved
 * pick or its default. It redraws previews from that pick on every edit and writes it back through
 * ChatStore only when Save or Reset is pressed. Theme and wallpaper tiles all go through MiniChat,
 * which turns a pick into a look with lookOf and provides it to the bubbles. ChatThemeContent and
 * ThemeActionBar share caller-owned MutableState objects for the pick, the busy flag and the
 * apply-to-all switch, so the small read and write helpers below all act on that same state.
 */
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
import com.selvario.chat.ChatStatus
import com.selvario.chat.ChatStore
import com.selvario.chat.themeId
import java.time.Instant
import com.selvario.chat.ChatSummary
import com.selvario.chat.ThemeCatalog
import com.selvario.chat.ThemePick
import com.selvario.chat.WallpaperRegistry
import kotlinx.coroutines.launch
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextOverflow
import com.selvario.chat.ThemeChoice
import java.io.File
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.luminance
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.PhotoLibrary
import io.github.vinceglb.filekit.dialogs.compose.PickerResultLauncher
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.MutableState
import com.selvario.chat.ThemeWallpaper
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Slider
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.State
import androidx.compose.material3.CircularProgressIndicator
import com.selvario.chat.ChatEntry
import com.selvario.chat.ChatMessage
import kotlinx.coroutines.CoroutineScope
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.Surface
import com.selvario.chat.ChatThemeDef

/**
 * Edits the theme of one chat, or of all chats when [chat] is null.
 */
@Composable
fun ChatThemePage(store: ChatStore, chat: ChatSummary?, onDismiss: () -> Unit,
                  say: (String) -> Unit) {
    // This scope is tied to the page's composition, so a save or reset still running when the page
    // leaves composition is cancelled along with it.
    val scope = rememberCoroutineScope()
    // Both flows are collected only while the lifecycle is at least started, and each new value
    // recomposes the page.
    val themes by store.themePrefs.collectAsStateWithLifecycle()
    val settings by store.settings.collectAsStateWithLifecycle()
    // If the settings, their theme or the custom theme list is null, this is an empty list, so the
    // catalog then holds only what ThemeCatalog supplies.
    val palettes = settings?.theme?.customThemes.orEmpty()
    // The catalog is rebuilt only when the custom palettes change. The store's wallpaperPath is
    // passed as a function reference, so paths are looked up when they are needed and not copied
    // here.
    val catalog = remember(palettes) { ChatThemeSettings2(palettes, store::wallpaperPath) }

    // This is null when nothing is saved: for all chats when there is no current pick, and for one
    // chat when byChat has no entry for its id. It is read again on every recomposition, and it
    // decides whether the Reset button shows.
    val chatPick = if (chat == null) themes.current else themes.byChat[chat.id]
    // remember has no keys, so the starting pick is computed once. Later changes to the saved
    // prefs do not overwrite the user's edits. When nothing is saved, defaultPick receives a null
    // id and kind in the all-chats case.
    var theme by remember {
        mutableStateOf(chatPick ?: store.defaultPick(chat?.id, chat?.kind))
    }

    // Group owners and managers may edit the chat's theme.
    val canEdit = chat != null && chat.isGroup && (chat.role == "owner" || chat.role == "manager")

    // These flags live only while the page is in composition. None of them is saved with the
    // theme.
    var darkPreview by remember { mutableStateOf(false) }
    var showWallpaperSheet by remember { mutableStateOf(false) }
    var saving by remember { mutableStateOf(false) }
    // This set collects what the wallpaper sheet reports as uploaded, so the dispose step below
    // can hand it back to the store.
    var uploaded by remember { mutableStateOf(emptySet<String>()) }

    // The Unit key makes the effect run once. Because uploaded is a delegated state property, the
    // onDispose block reads its latest value when the page leaves composition, not the empty set
    // it started with.
    DisposableEffect(Unit) {
        onDispose { store.discardUnusedWallpapers(uploaded) }
    }

    val subtitle = chat?.title ?: "All chats"
    // The title is fixed. The subtitle names the chat, or reads "All chats" when chat is null.
    ChatFullPage("Chat theme", onDismiss, subtitle) {
        // The page scrolls, so the grids and the buttons stay reachable in a short window.
        Column(Modifier.verticalScroll(rememberScrollState())) {
            // The card receives the working pick and the dark flag, so it redraws after every edit
            // even though nothing has been saved yet.
            ThemeCard(catalog, theme, darkPreview, Modifier.fillMaxWidth().padding(16.dp))

            Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp),
                verticalAlignment = Alignment.CenterVertically) {
                Text("Dark preview", Modifier.weight(1f))
                Switch(darkPreview, { darkPreview = it })
            }

            SectionLabel("Chat theme")
            // A pick without a theme id shows the first built-in theme as selected. Choosing a
            // tile copies the pick, so the wallpaper and the other fields stay as they were.
            ThemeGrid(catalog, ThemeCatalog.allThemes(palettes), theme.themeId ?: ThemeCatalog.themes.first().id) { theme = theme.copy(themeId = it) }

            SectionLabel("Wallpaper")
            Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp),
                verticalAlignment = Alignment.CenterVertically) {
                // The label comes from wallpaperLabel, so it changes as soon as the sheet writes a
                // new wallpaper into theme.
                Text("Current: ${wallpaperLabel(theme)}", Modifier.weight(1f),
                    style = MaterialTheme.typography.titleSmall)
                TextButton({ showWallpaperSheet = true }) {
                    Text("Change")
                }
            }

            Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.End) {
                // This appears only when the store already holds a saved pick for this scope.
                // Reset saves null and then dismisses, without setting saving and without calling
                // say.
                if (chatPick != null) {
                    TextButton({
                        scope.launch {
                            store.saveTheme(chat?.id, null, canEdit)
                            onDismiss()
                        }
                    }) {
                        Text("Reset to default")
                    }
                }
                // saving is set before the coroutine starts, so the button is disabled at once.
                // say and onDismiss run only after saveTheme returns.
                Button({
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
    }

    // The sheet is composed only while the flag is true. Its second callback adds uploads to
    // uploaded, and its third writes the chosen wallpaper and its path into the working pick.
    if (showWallpaperSheet) {
        WallpaperPage(
            store, catalog, theme,
            { showWallpaperSheet = false },
            { uploaded = uploaded + it },
            { wallpaper, path ->
                theme = theme.copy(wallpaper = wallpaper, wallpaperPath = path)
                // The sheet is closed after the pick is updated, so the page recomposes with the
                // new wallpaper label.
                showWallpaperSheet = false
            },
        )
    }
}

/** Readable name of the wallpaper a pick uses. */
private fun wallpaperLabel(pick: ThemePick): String = when (pick.wallpaper) {
    // "none" and "photo" are matched before the registry lookup. An id the registry does not know,
    // such as a removed wallpaper, falls back to the same label as null: "The theme's".
    null -> "The theme's"
    "none" -> "No wallpaper"
    "photo" -> "My photo"
    else -> WallpaperRegistry.find(pick.wallpaper)?.label ?: "The theme's"
}

/**
 * This is the shared heading style for the theme sections and the wallpaper groups. The asymmetric
 * padding puts more space above the heading than below it.
 */
@Composable
internal fun SectionLabel(text: String) {
    Text(text, Modifier.padding(start = 20.dp, top = 14.dp, end = 20.dp, bottom = 8.dp),
        color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Medium,
        style = MaterialTheme.typography.titleSmall)
}

/** A short sample conversation drawn in the given look. */
@Composable
fun ThemePreview(look: ChatLook?, modifier: Modifier) {
    // A bubble counts as the user's own when its senderId equals this string. Messages 1 and 3 use
    // "t", so they sit on the other side, and message 2 sits on the user's side.
    val me = "me"
    // There are no keys, so the three sample entries are built once per composition and reused
    // when the look changes.
    val messages = remember {
        listOf(
            buildPreviewMessage(1L, "Good morning! Class starts at 7 \u2600\ufe0f", "t", 15),
            buildPreviewMessage(2L, "Thank you sir, I will be there \ud83d\ude4f", me, 16,
                ChatReplyTo(1L, "t", "Good morning! Class starts at 7 \u2600\ufe0f")),
            buildPreviewMessage(3L, "Bring your notebook \ud83d\udcd2", "t", 17),
        )
    }
    // Every bubble inside this block is drawn with the given look. A null look is passed on
    // unchanged.
    ProvideChatLook(look) {
        Column(modifier) {
            messages.forEach {
                // Each bubble gets the same BubbleRun and no-op callbacks, and its name lambda
                // always returns "Teacher". Only the second argument, ownership, differs from
                // message to message.
                ChatBubble(it, it.message.senderId == me, BubbleRun(true, true), false, { "Teacher" }, false, {}, {}, {}, {}, {}, me)
            }
        }
    }
}

/**
 * Bubble colours come from the resolved config. A config that is null, or a field that is null,
 * gives a null local. The background colour and the wallpaper file come straight from the caller.
 */
@Composable
private fun Preview(
    pick: ThemePick,
    settings: ChatThemeSettings2,
    bg: Color?,
    selected: Boolean,
    wallerFile: File?,
) {
    val config = lookOf(pick, settings)
    val accent by animateColorAsState(
        if (selected) MaterialTheme.colorScheme.primary else Color.Transparent,
        tween(160), label = "ring",
    )

    // The values are provided as composition locals, so BubbleRow reads them without needing extra
    // parameters.
    CompositionLocalProvider(
        LocalChatMyBubble provides config?.myDefault?.let { Color(it) },
        LocalChatOtherBubble provides config?.otherDefault?.let { Color(it) },
        LocalChatMyBubbleText provides config?.myBubbleText?.let { Color(it) },
        LocalChatOtherBubbleText provides config?.otherBubbleText?.let { Color(it) },
        LocalChatBackgroundColor provides bg,
        LocalChatWallPaperFile provides wallerFile,
    ) {
            // Three fixed bubbles, other, mine, other, show both bubble colours and both text
            // colours.
            Column(Modifier.padding(horizontal = 9.dp, vertical = 8.dp)) {
                BubbleRow(isMine = false, name = "Dana", text = "Sunset by the bay?")
                Spacer(Modifier.height(6.dp))
                BubbleRow(isMine = true, text = "Perfect. Bring snacks.")
                Spacer(Modifier.height(6.dp))
                BubbleRow(isMine = false, name = "Dana", text = "Already ✨")
            }
    }
}

/**
 * The modifier order matters. The shadow is drawn first with clip = false so that the rounded clip
 * does not cut it off. The background and border use the same 16dp shape, and the caller's
 * modifier is applied last, so it is inside the clip.
 */
@Composable
private fun PhoneSkin(
    modifier: Modifier,
    accent: Color,
    hasCustomWall: Boolean,
    content: @Composable () -> Unit,
) {
    Box(
        modifier = Modifier
            .shadow(9.dp, RoundedCornerShape(16.dp), clip = false)
            .background(Color(0xFF07070C), RoundedCornerShape(16.dp))
            .border(1.5.dp, accent, RoundedCornerShape(16.dp))
            .clip(RoundedCornerShape(16.dp))
            .clipToBounds()
            .then(modifier),
        contentAlignment = Alignment.Center,
        propagateMinConstraints = true,
    ) {
        // Because propagateMinConstraints is true, the content is measured with at least the box's
        // minimum size.
        content()
    }
}

/**
 * Each choice becomes a clickable tile with a MiniChat preview and a one-line label. Tapping a
 * tile reports only its id, and the caller decides how to merge that id into its pick.
 */
@Composable
fun ThemeGrid(
    env: ChatThemeSettings2,
    choices: List<ThemeChoice>,
    selected: String,
    onPick: (String) -> Unit,
) {
    Column(
        Modifier.padding(horizontal = 14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Choices are laid out three per row. For example, seven choices give rows of 3, 3 and 1,
        // and the last row is padded by the spacers below.
        choices.chunked(3).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // The tile is clipped before it is made clickable, so the press ripple stays
                // inside the rounded corners.
                row.forEach { choice ->
                    Column(
                        Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(14.dp))
                            .clickable { onPick(choice.id) },
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The pick is built from the id alone, so the tile does not carry the
                        // page's current wallpaper or bubble choice. It is marked selected only
                        // when its id equals selected.
                        MiniChat(
                            env,
                            ThemePick(choice.id),
                            selected == choice.id,
                            Modifier.fillMaxWidth().aspectRatio(0.8f),
                        )
                        // Long labels are cut to one line with an ellipsis, so every tile in a row
                        // has the same height.
                        Text(
                            choice.label,
                            modifier = Modifier.padding(top = 4.dp, bottom = 2.dp),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
                // fill up a short last row so every tile keeps the same width
                repeat(3 - row.size) {
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * The look is resolved from the pick and env, provided to the subtree, and passed again as s to
 * the content. The bubbles flag is forwarded as showBubbles.
 */
@Composable
fun MiniChat(
    env: ChatThemeSettings2,
    pick: ThemePick,
    selected: Boolean,
    modifier: Modifier,
    bubbles: Boolean = true
) {
    val s = lookOf(pick, env)

    // animated frame color around the mini chat
    val accent by animateColorAsState(
        targetValue = if (selected) MaterialTheme.colorScheme.primary else Color.Transparent,
        animationSpec = tween(160), label = "ring"
    )

    // The same s is both provided and passed directly, so MiniChatContent and the bubbles read the
    // same look.
    ProvideChatLook(s) {
        MiniChatContent(
            modifier = modifier,
            accent = accent,
            s = s,
            showBubbles = bubbles,
        )
    }
}

/**
 * An unselected tile gets a transparent border rather than no border, so its layout size does not
 * change when it becomes selected.
 */
@Composable
private fun MiniChatContent(
    modifier: Modifier,
    accent: Color,
    s: ChatThemeConfig?,
    showBubbles: Boolean,
) {
    Box(
        modifier = modifier
            .graphicsLayer {
                // The graphics layer uses its shape for clipping only when clip is true, so both
                // settings are needed to round the corners of the content.
                clip = true
                shape = RoundedCornerShape(12.dp)
            }
            .border(1.5.dp, color = accent, RoundedCornerShape(12.dp))
            .clipToBounds()
    ) {
        // Everything inside is drawn within PhoneSkinSafe2, which receives the resolved s.
        PhoneSkinSafe2(s = s) {
            Column(
                Modifier.padding(2.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                BubbleRow(isMine = false, text = "Hi")
                BubbleRow(isMine = true, text = "Yo")
                // bubbleContent hands a text colour to its lambda, and the Text uses it, so the
                // long sample line follows the look's text colour for the user's own bubble.
                renderChatBubbleBuilder(isMine = true, consecutive = false) {
                    bubbleContent(tick = false) { textColor ->
                        Text(
                            "How are you? I am fine",
                            style = MaterialTheme.typography.bodyMedium,
                            color = textColor
                        )
                    }
                }
                // The spacer leaves empty space below the last bubble inside the frame.
                Spacer(
                    Modifier
                        .fillMaxWidth()
                        .height(12.dp)
                )
            }
        }
    }
}

/** Horizontal strip of bubble-colour swatches. The rainbow swatch stands for the default (null). */
@Composable
fun BubbleColours(selected: String?, onPick: (String?) -> Unit) {
    // Each bubble theme has a light and a dark variant; pick by the current surface.
    val isDark = MaterialTheme.colorScheme.surface.luminance() < 0.5f

    // The padding comes after horizontalScroll, so it pads the scrolled content. The first and
    // last swatches keep a 16dp margin that scrolls with them.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // ── Default swatch ──
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The first and last colours are the same, so the sweep closes with no visible seam
            // where it wraps around.
            val rainbow = Brush.sweepGradient(
                listOf(
                    Color(0xFFFF5C8A),
                    Color(0xFFFFB347),
                    Color(0xFF2EC5FF),
                    Color(0xFF6A11CB),
                    Color(0xFFFF5C8A)
                )
            )
            // The default swatch is selected exactly when selected is null, and tapping it reports
            // null.
            Swatch(rainbow, selected == null, { onPick(null) })
            Text(
                "Theme's",
                modifier = Modifier.padding(top = 4.dp),
                style = MaterialTheme.typography.labelSmall
            )
        }

        // ── One swatch per bubble theme ──
        for (bubble in ThemeCatalog.current().bubbles) {
            // For example, a white surface has luminance 1.0, which is not below 0.5, so the light
            // variant is used.
            val mode = if (isDark) bubble.dark else bubble.light
            // A colour that is missing or cannot be parsed shows as gray instead of leaving the
            // swatch blank.
            val start = parseColor(mode.bubbleColor) ?: Color.Gray
            // Two-colour gradient when an end colour is set, otherwise a flat swatch.
            val brush = parseColor(mode.bubbleGradientEnd)?.let { end ->
                Brush.verticalGradient(listOf(start, end))
            } ?: Brush.linearGradient(listOf(start, start))

            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // The swatch is selected and reported by the bubble's key, not by its display
                // name.
                Swatch(brush, selected == bubble.key, { onPick(bubble.key) })
                Text(
                    bubble.name,
                    modifier = Modifier.padding(top = 4.dp),
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}

// Wallpaper section of the chat theme page: the photo, theme default and none choices,
// then the built-in wallpapers grouped by kind in rows of four.
@Composable
internal fun WallpaperPage(pick: ThemePick, settings: ChatThemeSettings2, expanded: MutableState<Boolean>, photoPicker: PickerResultLauncher, onThemeAction: (String?, String?) -> Unit) {
    // fillMaxSize comes before the scroll, and the bottom padding after it, so the 24dp gap sits
    // at the end of the scrolled content.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 24.dp)) {
        // The three action tiles each take weight 1, so they split the row evenly.
        Row(Modifier.fillMaxWidth().padding(16.dp, 8.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The label reads "Opening…" while expanded is true. The tile is marked selected only
            // when the wallpaper is "photo".
            WallpaperAction(Icons.Filled.PhotoLibrary, if (expanded.value) "Opening…" else "My photos", pick.wallpaper == "photo", Modifier.weight(1f), { launchPicker(photoPicker, expanded) })
            // A null wallpaper means the theme's own.
            WallpaperAction(Icons.Filled.Image, "The theme's", pick.wallpaper == null, Modifier.weight(1f), { invokeNullPair(onThemeAction) })
            // The None tile is selected only when the wallpaper is exactly the string "none".
            WallpaperAction(Icons.Filled.Block, "None", pick.wallpaper == "none", Modifier.weight(1f), { invokeNonePair(onThemeAction) })
        }
        // Only these three kinds are shown. A registry wallpaper of any other kind never appears
        // on this page.
        val groups = listOf("color" to "Colours", "gradient" to "Gradients", "pattern" to "Patterns")
        groups.forEach { (kind, label) ->
            SectionLabel(label)
            Column(Modifier.padding(horizontal = 14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The registry is read on each composition and grouped four per row. For example,
                // six colours give one full row and one row of two, and that second row gets two
                // spacers.
                WallpaperRegistry.current().wallpapers.filter { it.kind == kind }.chunked(4).forEach { rowItems ->
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        rowItems.forEach { wallpaper ->
                            Column(Modifier.weight(1f).clip(RoundedCornerShape(14.dp)).clickable {
                                // Tapping a tile hands the whole wallpaper entry to
                                // invokeWallpaperCallback, not just its id.
                                invokeWallpaperCallback(onThemeAction, wallpaper)
                            }, horizontalAlignment = Alignment.CenterHorizontally) {
                                // Wallpaper tiles are taller than theme tiles, with an aspect
                                // ratio of 0.6 against 0.8. They pass false for bubbles and are
                                // selected when the pick's wallpaper equals this id.
                                MiniChat(settings, ThemePick(wallpaper = wallpaper.id), pick.wallpaper == wallpaper.id, Modifier.fillMaxWidth().aspectRatio(0.6f), false)
                                Text(wallpaper.label, Modifier.padding(top = 3.dp), maxLines = 1, style = MaterialTheme.typography.labelSmall)
                            }
                        }
                        // Pad a short last row so every tile keeps a quarter of the width.
                        repeat(4 - rowItems.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
            }
        }
    }
}

/**
 * Sets the busy flag, which disables the buttons and switches the label while true.
 */
private fun writeBusy(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Returns the current set held in the state.
 */
private fun readSelectedKeys(state: MutableState<Set<String>>): Set<String> = state.value

/**
 * Replaces the whole set, so the change is noticed as a new value.
 */
private fun writeSelectedKeys(state: MutableState<Set<String>>, value: Set<String>) {
    state.value = value
}

/** Builds a sample message for the theme preview. */
private fun buildPreviewMessage(id: Long, text: String, author: String, second: Int, replyTo: ChatReplyTo? = null): ChatEntry {
    // The second argument fills the minute field of the timestamp: 15 gives "15", so the time is
    // 01:15:00, and the three samples are one minute apart. Values outside 0 to 59 make
    // Instant.parse throw, and single digits are padded, so 7 becomes "07".
    val s = second.toString().padStart(2, '0')
    // The key is "p" plus the id; the author stands as sender id and name.
    return ChatEntry("p${id}", ChatStatus.SENT, ChatMessage(
        id = id,
        type = "text",
        body = text,
        senderId = author,
        senderName = author,
        sentAt = Instant.parse("2026-11-09T01:$s:00Z").toEpochMilli(),
        replyTo = replyTo
    ))
}

/**
 * Reads the animated background colour at the time of the call.
 */
private fun readBackgroundColor(state: State<Color>): Color = state.value

/**
 * Reads the animated bubble colour at the time of the call.
 */
private fun readBubbleColor(state: State<Color>): Color = state.value

/**
 * Reads the toggle's current value.
 */
private fun readToggleState(state: MutableState<Boolean>): Boolean = state.value

/**
 * Writes the toggle, which recomposes any reader of the state.
 */
private fun writeToggleState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Reads the animated accent colour at the time of the call.
 */
private fun readAccentColor(state: State<Color>): Color = state.value

/**
 * Registers a dispose action in the given scope and returns its result, so the call can end a
 * DisposableEffect block. On dispose, the state is replaced with whatever cleanupUnusedThemes
 * returns.
 */
private fun cleanUnusedThemesOnDispose(
    store: ChatStore, state: MutableState<Set<String>>, scope: DisposableEffectScope
): DisposableEffectResult = scope.onDispose {
    state.value = store.cleanupUnusedThemes()
}

/** Picks a theme by id, keeping the current dim value. */
private fun selectTheme(state: MutableState<ThemePick>, themeId: String) {
    // This builds a fresh ThemePick instead of copying, so every field other than themeId and
    // scale takes ThemePick's defaults, not the previous pick's values.
    writeThemePick(state, ThemePick(themeId, scale = readThemePick(state).scale))
}

/** Picks a theme by id, keeping the current dim value. */
private fun selectThemeFromList(state: MutableState<ThemePick>, themeId: String) {
    // This has the same body as selectTheme, so it also drops every field except themeId and
    // scale.
    writeThemePick(state, ThemePick(themeId, scale = readThemePick(state).scale))
}

/**
 * Sets the visible flag to true through writeVisible.
 */
private fun markVisible(state: MutableState<Boolean>) {
    writeVisible(state, true)
}

@Composable
private fun WallpaperLabelText(state: MutableState<ThemePick>) {
    // Shows the same label text as the page's wallpaper row, for the pick held in state.
    Text(wallpaperLabel(readThemePick(state)))
}

private fun applyThemeScale(state: MutableState<ThemePick>, scale: Float) {
    // Uses copy, so only scale changes and every other field is kept.
    writeThemePick(state, readThemePick(state).copy(scale = scale))
}

/** Dim-photo slider, ranging from 0 to 0.8. */
@Composable
private fun AnimatedVisibilityScope.showThemeRow(state: MutableState<ThemePick>) {
    // Because this is an extension on AnimatedVisibilityScope, it can only be called inside
    // AnimatedVisibility content.
    Column(
        modifier = Modifier
            .padding(horizontal = 20.dp)
    ) {
        androidx.compose.material3.Text(
            "Dim the photo in dark mode",
            style = androidx.compose.material3.MaterialTheme.typography.titleSmall
        )
        // The value is read on each recomposition, so the slider follows any other writer of the
        // same state.
        val v = readThemePick(state).scale
        // remember has no keys, so the lambda keeps the first state object it saw. Callers must
        // pass the same state on every recomposition.
        val onChange = remember { { value: Float -> applyThemeScale(state, value) } }
        // With this range, a scale of 0 means no dimming and 0.8 is the strongest setting.
        androidx.compose.material3.Slider(
            value = v,
            onValueChange = onChange,
            valueRange = 0f..0.8f
        )
    }
}

/**
 * Only wallpaper changes here, and wallpaperPath is kept. applyWallpaper, by contrast, clears the
 * path for every type except "photo".
 */
private fun selectWallpaper(state: MutableState<ThemePick>, wallpaper: String?) {
    writeThemePick(state, readThemePick(state).copy(wallpaper = wallpaper))
}

/**
 * Writes the apply-to-all flag through writeEnabled.
 */
private fun toggleEnabled(state: MutableState<Boolean>, value: Boolean) {
    writeEnabled(state, value)
}

@Composable
private fun EnabledSwitch(state: MutableState<Boolean>) {
    // The switch is driven entirely by the state, so it flips only when the state is written.
    val checked = readEnabled(state)
    // There are no keys here either, so the state passed in must stay the same object across
    // recompositions.
    val onChange = remember { { value: Boolean -> toggleEnabled(state, value) } }
    Switch(checked = checked, onCheckedChange = onChange)
}

private fun resetChatTheme(
    scope: CoroutineScope, busy: MutableState<Boolean>, summary: ChatSummary?, store: ChatStore,
    onSaved: (String) -> Unit, onDone: () -> Unit, enabled: MutableState<Boolean>
) {
    // busy is set before the launch, so both buttons are disabled at once.
    writeBusy(busy, true)
    scope.launch {
        try {
            // With a null summary, nothing is saved and onDone is not called. Only the busy flag
            // goes on and off.
            if (summary != null) {
                store.setChatTheme(summary, null)
                onDone()
            }
        } finally { busy.value = false }
    }
}

private fun saveThemePickAsync(
    scope: CoroutineScope, busy: MutableState<Boolean>, summary: ChatSummary?, store: ChatStore, onSaved: (String) -> Unit,
    pick: ThemePick?, onDone: () -> Unit, enabled: MutableState<Boolean>, pickState: MutableState<ThemePick>
) {
    // busy is set before the launch, so the button cannot start a second save.
    busy.value = true
    scope.launch {
        try {
            if (summary != null) {
                // What is saved is pickState.value as it stands when the coroutine runs, not the
                // pick parameter.
                val newId = store.setChatTheme(summary, pickState.value)
                // With "Apply to all chats" on, the pick is also kept as every chat's theme.
                if (readEnabled(enabled)) store.saveTheme(null, pickState.value, false)
                // onSaved fires only when a new id comes back. For example, if themeId is "a", a
                // returned "b" triggers it, while "a" or a blank string does not.
                if (newId.isNotBlank() && newId != summary.themeId) onSaved(newId)
                onDone()
            }
        } finally { busy.value = false }
    }
}

/** Button content: a spinner while saving, otherwise the label. */
@Composable
private fun RowScope.SetThemeLabel(busy: MutableState<Boolean>) {
    // While busy is set, the label is replaced by a spinner drawn in onPrimary, so it shows
    // against the filled button.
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
    busy: MutableState<Boolean>, pickState: MutableState<ThemePick>
) {
    // navigationBarsPadding keeps the buttons above the system navigation bar.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The reset button only shows when something is picked or a theme is already set
        if (pick != null || (readEnabled(enabled) && summary?.themeId != null)) {
            // Both buttons read the same busy flag, so reset and save cannot run at the same time.
            val canReset = !readSelected(busy)
            // busy, enabled and pickState are not remember keys. The lambda keeps the state
            // objects from its first composition.
            val onReset = remember(scope, summary, store, onSaved, onDone) {
                { resetChatTheme(scope, busy, summary, store, onSaved, onDone, enabled) }
            }
            TextButton(onClick = onReset, enabled = canReset) {
                Text("Reset")
            }
        }
        // The weighted spacer pushes the save button to the end of the row, whatever is shown on
        // the left.
        Spacer(Modifier.weight(1f))
        val canSave = !readSelected(busy)
        // pick is a key here, so a different pick rebuilds the save lambda.
        val onSave = remember(scope, summary, store, onSaved, pick, onDone) {
            { saveThemePickAsync(scope, busy, summary, store, onSaved, pick, onDone, enabled, pickState) }
        }
        Button(onClick = onSave, enabled = canSave) {
            SetThemeLabel(busy)
        }
    }
}

// Scrollable settings body of the chat theme page, followed by the action bar.
@Composable
private fun ColumnScope.ChatThemeContent(
    resources: ChatThemeSettings2,
    list: List<ChatThemeDef>,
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
    // These delegates write to the caller's states, so a pick made here is the same value the
    // action bar saves.
    var selected by pickState
    var showWallpaperOptions by wallpaperOptionsOpen
    var applyToAll by applyToAllState

    // weight(1f) gives this scrolling column the height left over after the action bar, which
    // keeps the bar fixed at the bottom.
    Column(
        modifier = Modifier
            .weight(1f)
            .verticalScroll(rememberScrollState())
    ) {
        // The preview look is recomputed from the current selection on every recomposition.
        val preview = lookOf(selected, resources)
        ThemePreview(
            preview,
            Modifier
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .fillMaxWidth()
                .height(300.dp)
        )
        SectionLabel("Themes")

        // The full list is rebuilt only when the institute definitions change.
        val themes = remember(list) { ThemeCatalog.allThemes(list) }
        val instituteThemes = themes.filter { it.fromInstitute }
        // The first built-in theme leads, followed by the institute's own themes.
        ThemeGrid(
            resources,
            themes.filter { !it.fromInstitute }.take(1) + instituteThemes,
            selected.themeId ?: ThemeCatalog.themes.first().id
        ) { picked -> selected = selected.copy(themeId = picked) }

        // The caption sits below the first grid, under the institute tiles, and shows only when
        // there is at least one of them.
        if (instituteThemes.isNotEmpty()) {
            Text(
                text = "From your institute",
                modifier = Modifier.padding(start = 20.dp, top = 2.dp, bottom = 4.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
        }

        // This grid shows the built-in themes after the first one. For example, with built-ins A,
        // B and C and institute theme X, the first grid shows A and X and this one shows B and C.
        ThemeGrid(
            resources,
            themes.filter { !it.fromInstitute }.drop(1),
            selected.themeId ?: ThemeCatalog.themes.first().id
        ) { picked -> selected = selected.copy(themeId = picked) }

        HorizontalDivider(Modifier.padding(vertical = 8.dp))

        // Tapping sets the shared wallpaper flag, so the options open from state the caller owns.
        ListItem(
            headlineContent = { Text("Wallpaper") },
            modifier = Modifier.clickable { showWallpaperOptions = true },
            supportingContent = { Text(wallpaperLabel(selected)) },
            leadingContent = { Icon(Icons.Outlined.Edit, contentDescription = null) },
            trailingContent = { Icon(Icons.Outlined.KeyboardArrowRight, contentDescription = null) },
            colors = ListItemDefaults.colors(containerColor = Color.Transparent),
        )

        // The photo preview animates in and out as the wallpaper switches to or from "photo".
        AnimatedVisibility(
            visible = selected.wallpaper == "photo",
            enter = expandVertically() + fadeIn(),
            exit = shrinkVertically() + fadeOut(),
        ) {
            // The photo preview is shown only while the wallpaper is "photo".
            PhotoWallpaperPreview(selected)
        }

        SectionLabel("Chat colour")
        // A null bubble means the theme's own colours.
        BubbleColours(selected.bubble) { picked -> selected = selected.copy(bubble = picked) }

        // Flipping this switch writes applyToAllState, which saveThemePickAsync reads to decide
        // whether to also save the pick for all chats.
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

    // The tonal elevation sets the action bar apart from the scrolling content above it.
    Surface(tonalElevation = 3.dp) {
        // initialPick is passed as the action bar's pick. Because it is a non-null parameter, the
        // Reset condition there always holds on this screen.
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

/**
 * Closes the dialog without changing the pick.
 */
private fun closeWallpaperDialog(wallpaperDialogOpen: MutableState<Boolean>) {
    wallpaperDialogOpen.value = false
}

/**
 * Adding to a set ignores an id that is already there, so marking the same id twice changes
 * nothing.
 */
private fun markSeen(seenIds: MutableState<Set<String>>, id: String) {
    seenIds.value = seenIds.value + id
}

// A photo URI is only kept for the "photo" wallpaper type.
private fun applyWallpaper(
    pickState: MutableState<ThemePick>,
    wallpaperDialogOpen: MutableState<Boolean>,
    type: String,
    photoUri: String,
) {
    // The wallpaper and path are written in one copy, so readers never see a new type paired with
    // an old path. The dialog closes only after the pick is updated.
    pickState.value = pickState.value.copy(
        wallpaper = type,
        wallpaperPath = if (type == "photo") photoUri else null,
    )
    wallpaperDialogOpen.value = false
}

/**
 * These fixed lambdas match the values ThemePreview passes inline, where the name is always
 * "Teacher".
 */
private val previewSenderName: (String) -> String = { "Teacher" }

/**
 * A no-op back action.
 */
private val previewOnBack: () -> Unit = {}

/**
 * A no-op save action.
 */
private val previewOnSave: () -> Unit = {}

/**
 * A no-op dismiss action.
 */
private val previewOnDismiss: () -> Unit = {}

/**
 * A no-op colour callback that takes a Long.
 */
private val previewOnColour: (Long) -> Unit = {}

/**
 * A no-op selection callback that takes a String.
 */
private val previewOnSelect: (String) -> Unit = {}
