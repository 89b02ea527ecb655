/*
 * Draws one chip per subtitle in a lazy list, treating the entry labelled Off as the null
 * selection both when marking chips and when reporting taps.
 */
package app.video.controls

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.hls.Subtitle

class SubtitleRowRenderer(
    private val items: List<Subtitle>,
    private val selected: Subtitle?,
    private val onSelect: (Subtitle?) -> Unit,
) {
    @Composable
    fun renderItem(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // The "Off" entry stands for no subtitle and maps to null.
        val isSelected = selected == item || (item.label == "Off" && selected == null)
        // Any other label reports the subtitle itself.
        Chip(item.label, isSelected, onClick = {
            onSelect(if (item.label == "Off") null else item)
        })
    }
}
