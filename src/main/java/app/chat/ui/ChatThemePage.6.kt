package app.chat.ui

import P.at
import P.bh
import P.n_2
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.selvario.chat.ThemePick
import com.selvario.chat.ThemeWallpaper
import com.selvario.chat.WallpaperRegistry

// Wallpaper section of the chat theme page: the photo, theme default and none choices,
// then the built-in wallpapers grouped by kind in rows of four.
@Composable
private fun WallpaperPage(pick: ThemePick, settings: ChatThemeSettings2, expanded: MutableState<Boolean>, photoPicker: hT.e_2<*, *>, onThemeAction: (String, ThemeWallpaper) -> Unit) {
    // Padding is applied after verticalScroll, so the bottom gap scrolls with the content.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 24.dp)) {
        Row(Modifier.fillMaxWidth().padding(16.dp, 8.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The label reads "Opening…" while expanded is true. The tile is marked selected only
            // when the palette is "photo".
            renderWallpaperAction(bh.a(K.a.d_2.a), if (expanded.value) "Opening…" else "My photos", pick.palette == "photo", Modifier.weight(1f), { openPhotoPicker(photoPicker, expanded) })
            // A null palette means the theme's own wallpaper.
            renderWallpaperAction(at.a(K.a.d_2.a), "The theme's", pick.palette == null, Modifier.weight(1f), { invokeNullPair(onThemeAction) })
            renderWallpaperAction(n_2.a(K.a.d_2.a), "None", pick.palette == "none", Modifier.weight(1f), { invokeNonePair(onThemeAction) })
        }
        // These keys must equal wallpaper.kind exactly. Wallpapers of any other kind are never
        // listed, and this order sets the section order.
        val groups = listOf("color" to "Colours", "gradient" to "Gradients", "pattern" to "Patterns")
        groups.forEach { (kind, label) ->
            sectionLabel(label)
            Column(Modifier.padding(horizontal = 14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Each kind with no wallpapers still gets its label but no rows. chunked(4) turns
                // ten wallpapers into rows of 4, 4 and 2.
                WallpaperRegistry.current().wallpapers.filter { it.kind == kind }.chunked(4).forEach { rowItems ->
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        rowItems.forEach { wallpaper ->
                            Column(Modifier.weight(1f).clip(RoundedCornerShape(14.dp)).clickable {
                                invokeWallpaperCallback(onThemeAction, wallpaper)
                            }, horizontalAlignment = Alignment.CenterHorizontally) {
                                // At aspect ratio 0.6 a tile 60dp wide is 100dp tall.
                                ChatThemeMiniChat(settings, ThemePick(palette = wallpaper.id), pick.palette == wallpaper.id, Modifier.fillMaxWidth().aspectRatio(0.6f), false)
                                Text(wallpaper.label, Modifier.padding(top = 3.dp), maxLines = 1, style = MaterialTheme.typography.o())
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
