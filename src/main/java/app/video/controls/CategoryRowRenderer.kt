/*
 * Renders the chip at a lazy-list index for a speed and label pair, reporting taps on it through
 * onSelect.
 */
package app.video.controls

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.platform.PlaybackSpeed

class CategoryRowRenderer(
    private val items: List<Pair<PlaybackSpeed, String>>,
    private val selected: PlaybackSpeed?,
    private val onSelect: (PlaybackSpeed) -> Unit,
) {
    @Composable
    fun renderItem(scope: LazyItemScope, index: Int) {
        val (speed, label) = items[index]
        // A null selection equals no speed, so then no chip is marked.
        val isSelected = speed == selected
        Chip(label, isSelected, onClick = { onSelect(speed) })
    }
}
