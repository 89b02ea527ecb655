/*
 * Draws one row of a lazy subtitle list as a SheetOptionRow. It marks the row as selected or not
 * and gives it a remembered SelectSubtitleAction.
 */
package app.playercontrols

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.player2.SubTitleOption

private class SubtitleItemComposable(
    private val items: List<SubTitleOption>,
    private val selectedSpeed: SubTitleOption?,
    private val onSelect: (SubTitleOption?) -> Unit
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item      = items[index]
        // With selectedSpeed null, the row labelled "Off" is highlighted. This matches
        // SelectSubtitleAction, which reports that row as null.
        val isSelected = selectedSpeed == item || (item.label == "Off" && selectedSpeed == null)

        // The action is remembered per onSelect and item, so it survives recomposition until
        // either of them changes.
        SheetOptionRow(
            label    = item.label,
            selected = isSelected,
            onClick  = remember(onSelect, item) { SelectSubtitleAction(onSelect, item) }
        )
    }
}
