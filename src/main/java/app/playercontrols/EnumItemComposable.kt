/*
 * Draws one row of a lazy playback speed list from a pair of speed and display label. It
 * highlights the row whose speed matches selectedSpeed and attaches a remembered SelectEnumAction.
 */
package app.playercontrols

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.player.model.PlaybackSpeed

private class EnumItemComposable(
    private val items: List<Pair<PlaybackSpeed, String>>,
    private val selectedSpeed: PlaybackSpeed,
    private val onSelect: (PlaybackSpeed) -> Unit
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item      = items[index]
        val speed     = item.first
        val label     = item.second
        // selectedSpeed is non-nullable, so only rows whose speed equals it are highlighted, with
        // no fallback entry.
        val isSelected = speed == selectedSpeed

        // remember is keyed on speed rather than the whole pair, so a change to the label alone
        // keeps the earlier action.
        SheetOptionRow(
            label    = label,
            selected = isSelected,
            onClick  = remember(onSelect, speed) { SelectEnumAction(onSelect, speed) }
        )
    }
}
