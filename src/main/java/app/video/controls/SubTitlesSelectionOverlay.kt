/*
 * Shows a bottom panel of subtitle choices that slides up only while the active settings page is
 * SUBTITLES, with an "Off" entry placed before the given options. Each entry is drawn by
 * SubTitlesSelectionButton and highlighted when it matches the current selection, or for "Off"
 * when the selection is null. A click reports the choice to the caller, with "Off" sent as null,
 * and then sets the page to NONE, which hides the panel.
 */
package app.video.controls

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.hls.Subtitle
import app.platform.PlayerConfig
import app.platform.PlayerTheme
import app.platform.SettingsPage
import app.player.ui.showSpeedButton

/**
 * finalList is rebuilt on every recomposition, so the "Off" entry always sits first, followed by
 * subTitlesOptions in their given order.
 */
@Composable
fun WasmJsSubTitlesSelectionOverlay(
    paddingValues: PaddingValues,
    playerConfig: PlayerConfig,
    subTitlesOptions: List<Subtitle>,
    selectedSubTitle: Subtitle?,
    selectedSubTitleCallback: (Subtitle?) -> Unit,
    activeOption:SettingsPage,
    activeOptionCallBack:(SettingsPage) -> Unit = {}
) {
    // Prepend an "Off" entry that clears the subtitle selection
    val finalList = listOf(
        Subtitle(
            url = "",
            name = "Off",
            language = "",
            extensionTag = "",
            default = false
        )
    ) + subTitlesOptions

    // The full-size box only pins the panel to the bottom centre of the player area.
    Box(
        modifier = Modifier
            .fillMaxSize(), contentAlignment = Alignment.BottomCenter
    ) {
        // An offset of it is the panel's own height, so over 300 ms it enters from just below the
        // bottom edge and leaves the same way.
        AnimatedVisibility(
            visible = activeOption == SettingsPage.SUBTITLES,
            enter = slideInVertically(animationSpec = tween(durationMillis = 300), initialOffsetY = { it }),
            exit = slideOutVertically(animationSpec = tween(durationMillis = 300), targetOffsetY = { it })
        ) {
            // The panel keeps at least 100dp of black backing even when the row is short or empty.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 100.dp)
                    .background(Color.Black)
                    .padding(vertical = 12.dp),
                contentAlignment = Alignment.Center
            ) {
                // spacedBy with CenterHorizontally puts 20dp between buttons and centres the row
                // when all of them fit; otherwise it scrolls within 16dp side padding.
                LazyRow(
                    modifier = Modifier.fillMaxWidth().padding(paddingValues),
                    contentPadding = PaddingValues(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 0.dp),
                    horizontalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The subtitle callback runs before the page reset to NONE.
                    items(finalList) { track ->
                        SubTitlesSelectionButton(
                            subTitle = track,
                            selectedSubTitle = selectedSubTitle,
                            playerConfig = playerConfig,
                        ) {
                            // Set the selected subtitle when clicked (Off is mapped to null)
                            selectedSubTitleCallback(if (it.name == "Off") null else it)

                            // Reset the active option after selecting a subtitle
                            activeOptionCallBack(SettingsPage.NONE)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Highlighting checks whether this entry equals the current selection.
 */
@Composable
fun SubTitlesSelectionButton(
    subTitle: Subtitle,
    selectedSubTitle: Subtitle?,
    playerConfig: PlayerConfig,
    onSelect: (Subtitle) -> Unit
){
    // Determine if this button represents the "Off" option
    val isOff = subTitle.name == "Off"
    // When selectedSubTitle is null, the "Off" button should be highlighted (selected).
    val selected = (selectedSubTitle == subTitle) || (isOff && selectedSubTitle == null)

    // The size scales with the player, for example a scale of 20 gives 25dp; a selected button
    // uses the primary and error colours.
    showSpeedButton(
        subTitle.name,
        (playerConfig.scale * 1.25f).dp,
        if (selected) PlayerTheme.primaryColor else PlayerTheme.accentColor,
        if (selected) PlayerTheme.errorColor else PlayerTheme.shadowColor
    ){
        // The entry is passed on unchanged; the overlay maps "Off" to null.
        onSelect(subTitle)
    }
}
