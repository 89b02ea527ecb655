/*
 * Shows a right-edge panel listing the video qualities, with an "Auto" entry placed first, that
 * slides in while the active settings page is QUALITY. Each entry is drawn by
 * qualitySelectionButton, which highlights the current choice. A tap reports the choice through
 * selectedQualityCallback and then sets the active page to NONE, which slides the panel out. The
 * caller owns the selection state: this code only reads selectedQuality and reports changes.
 */
package app.video.controls

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.platform.SettingsPage
import app.player.ui.PlayerSpeedButton
import app.platform.PlayerTheme
import app.platform.PlayerConfig
import app.hls.QualityOption

@Composable
fun WasmJsQualitySelectionOverlay(
    paddingValues: PaddingValues,
    playerConfig: PlayerConfig,
    qualityOptions: List<QualityOption>,
    selectedQuality: QualityOption?,
    selectedQualityCallback: (QualityOption?) -> Unit,
    activeOption: SettingsPage,
    activeOptionCallBack: (SettingsPage) -> Unit = {},
) {
    // The Auto entry is recognised only by value == 0.0, both here in the click handler and in the
    // highlight check, so it is not matched by identity.
    val fullQualityList = listOf(QualityOption(0.0, "Auto", "")) + qualityOptions
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.CenterEnd
    ) {
        // Visibility depends only on activeOption, and the offset lambda returns the full width,
        // so the panel enters from the right edge and leaves past it over 300 ms.
        AnimatedVisibility(
            visible = activeOption == SettingsPage.QUALITY,
            enter = slideInHorizontally(animationSpec = tween(300)) { it },
            exit = slideOutHorizontally(animationSpec = tween(300)) { it }
        ) {
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .widthIn(min = 100.dp)
                    .background(Color.Black)
                    .padding(vertical = 12.dp),
                contentAlignment = Alignment.Center
            ) {
                // spacedBy with CenterVertically keeps 20dp gaps between entries and centres the
                // group when the entries do not fill the height.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxHeight()
                        .padding(paddingValues),
                    contentPadding = PaddingValues(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 0.dp),
                    verticalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Entries appear in list order, Auto first. On a tap the quality is reported
                    // before the page is closed.
                    items(fullQualityList) { qualityItem ->
                        qualitySelectionButton(
                            quality = qualityItem,
                            selectedQuality = selectedQuality,
                            playerConfig = playerConfig,
                            onSelect = { chosen ->
                                // The "Auto" entry (value 0.0) is reported as no explicit quality.
                                selectedQualityCallback(if (qualityItem.value == 0.0) null else chosen)
                                activeOptionCallBack(SettingsPage.NONE)
                            }
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun qualitySelectionButton(
    quality: QualityOption,
    selectedQuality: QualityOption?,
    playerConfig: PlayerConfig,
    onSelect: (QualityOption) -> Unit
) {
    // && binds tighter than ||, so an entry is highlighted when it equals selectedQuality, or when
    // it is Auto and selectedQuality is null.
    val isSelected = selectedQuality == quality || quality.value == 0.0 && selectedQuality == null
    val text = quality.label
    // The size is built in dp, not sp. For example, fontScale 1.0 gives 1.25.dp.
    val textSize = (playerConfig.fontScale * 1.25f).dp
    val backgroundColor = if (isSelected) PlayerTheme.primaryColor else PlayerTheme.accentColor
    val textColor = if (isSelected) PlayerTheme.errorColor else PlayerTheme.shadowColor

    // onClick hands back this entry unchanged, and the caller maps Auto to null.
    PlayerSpeedButton.showSpeedButton(
        speedText = text,
        fontSize = textSize,
        backgroundColor = backgroundColor,
        textColor = textColor,
        onClick = { onSelect(quality) }
    )
}
