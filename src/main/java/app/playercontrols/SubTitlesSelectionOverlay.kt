/*
 * Shows a subtitle picker panel on the right edge that slides in only while the active player menu
 * is SUBTITLES. The overlay puts a synthetic "Off" entry ahead of the given options, lists them in
 * a black vertical column, and draws each one with SubTitlesSelectionButton. A tap reports the
 * chosen option to the caller, with null standing for "Off", and then sets the active menu to
 * NONE, which hides the panel. No selection is stored here; the caller passes selectedSubTitle
 * back in on the next recomposition.
 */
package app.playercontrols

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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import buttons.PlayerSpeedButton
import app.player.model.PlayerConfig
import app.player.model.PlayerMenu
import app.player.model.PlayerTheme
import app.player2.SubTitleOption

@Composable
public fun WasmJsSubTitlesSelectionOverlay(
  paddingValues: PaddingValues,
  playerConfig: PlayerConfig,
  subTitlesOptions: List<SubTitleOption>,
  selectedSubTitle: SubTitleOption?,
  selectedSubTitleCallback: (SubTitleOption?) -> Unit,
  activeOption: PlayerMenu,
  activeOptionCallBack: (PlayerMenu) -> Unit = {},
) {
  // A leading "Off" entry lets the user turn subtitles off.
  val subtitleItems =
    listOf(SubTitleOption(langCode = "", langName = "Off", formatName = "", trackId = "", isCc = false)) + subTitlesOptions
  // CenterEnd pins the panel to the right edge of the full-size box.
  Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.CenterEnd) {
    val shouldShow = activeOption == PlayerMenu.SUBTITLES
    // Offsets equal to the panel's full width make it enter from the right edge and leave toward
    // it, each over 300 ms.
    AnimatedVisibility(
      visible = shouldShow,
      enter = slideInHorizontally(animationSpec = tween(300), initialOffsetX = { it }),
      exit = slideOutHorizontally(animationSpec = tween(300), targetOffsetX = { it }),
    ) {
      Box(
        modifier = Modifier
          .fillMaxHeight()
          .widthIn(min = 100.dp)
          .background(Color.Black)
          .padding(vertical = 12.dp),
        contentAlignment = Alignment.Center,
      ) {
        LazyColumn(
          modifier = Modifier.fillMaxHeight().padding(paddingValues),
          contentPadding = PaddingValues(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 0.dp),
          verticalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterVertically),
          horizontalAlignment = Alignment.CenterHorizontally,
        ) {
          // Each item remembers its handler keyed on both callbacks, so the handler is rebuilt
          // only when the caller passes new ones.
          items(subtitleItems) { menuItem ->
            val onSelect = remember(selectedSubTitleCallback, activeOptionCallBack) {
              { selectedOption: SubTitleOption ->
                val option: SubTitleOption? = if (selectedOption.langName == "Off") null else selectedOption
                selectedSubTitleCallback(option)
                // Setting NONE after reporting the choice makes shouldShow false, so the panel
                // slides out once an option is picked.
                activeOptionCallBack(PlayerMenu.NONE)
              }
            }
            SubTitlesSelectionButton(
              subTitle = menuItem,
              selectedSubTitle = selectedSubTitle,
              playerConfig = playerConfig,
              onSelect = onSelect,
            )
          }
        }
      }
    }
  }
}

@Composable
public fun SubTitlesSelectionButton(
  subTitle: SubTitleOption,
  selectedSubTitle: SubTitleOption?,
  playerConfig: PlayerConfig,
  onSelect: (SubTitleOption) -> Unit,
) {
  // An option equal to the selection via == is highlighted, and when the selection is null only
  // the "Off" entry is highlighted.
  val isSelected = selectedSubTitle == subTitle || (subTitle.langName == "Off" && selectedSubTitle == null)

  // The font size scales with playerConfig.textScale, so a textScale of 12 gives 15.
  PlayerSpeedButton(
    title = subTitle.langName,
    fontSize = (playerConfig.textScale * 1.25f + 0).dp,
    backgroundColor = if (isSelected) PlayerTheme.accentColor else PlayerTheme.surfaceColor,
    foregroundColor = if (isSelected) PlayerTheme.textColor else PlayerTheme.defaultColor,
  ) {
    // The button passes back its own option unchanged, and the overlay's handler decides whether
    // to report it or null.
    onSelect(subTitle)
  }
}
