/*
 * Draws one row of a lazy quality list as a SheetOptionRow. It decides whether the row is
 * highlighted and attaches a remembered SelectQualityAction.
 */
package app.playercontrols

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.player2.PlaylistTrack

private class QualityItemComposable(
    private val items: List<PlaylistTrack>,
    private val selectedSpeed: PlaylistTrack?,
    private val onSelect: (PlaylistTrack?) -> Unit
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item      = items[index]
        // With selectedSpeed null, the entry whose value is 0.0 is highlighted. This matches
        // SelectQualityAction, which reports that same entry as null.
        val isSelected = selectedSpeed == item || (item.value == 0.0 && selectedSpeed == null)

        // The click action is remembered, keyed on onSelect and item, so recomposition keeps the
        // same object.
        SheetOptionRow(
            label    = item.label,
            selected = isSelected,
            onClick  = remember(onSelect, item) { SelectQualityAction(onSelect, item) }
        )
    }
}
