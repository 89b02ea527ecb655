/*
 * Draws one row of a lazy audio option list as a SheetOptionRow. It works out whether the row is
 * highlighted and gives it a remembered SelectAudioAction as its click handler.
 */
package app.playercontrols

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.player2.AudioOption

private class AudioItemComposable(
    private val items: List<AudioOption>,
    private val selectedSpeed: AudioOption?,
    private val onSelect: (AudioOption) -> Unit
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item      = items[index]
        // When selectedSpeed is null, any item flagged default is shown as selected. For example,
        // with nothing chosen the default track is highlighted.
        val isSelected = selectedSpeed?.let { it == item } ?: item.default

        // remember reuses one action object across recompositions until onSelect or item changes.
        SheetOptionRow(
            label    = item.label,
            selected = isSelected,
            onClick  = remember(onSelect, item) { SelectAudioAction(onSelect, item) }
        )
    }
}
