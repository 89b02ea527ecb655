/*
 * Draws one chip per quality option in a lazy list, treating the option valued 0.0 as the null
 * selection.
 */
package app.video.controls

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.hls.QualityOption

class QualityRowRenderer(
    private val items: List<QualityOption>,
    private val selected: QualityOption?,
    private val onSelect: (QualityOption?) -> Unit,
) {
    @Composable
    fun renderItem(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // An option with value 0.0 stands for no explicit selection.
        val isSelected = selected == item || (item.value == 0.0 && selected == null)
        // Tapping the 0.0 option reports null, so on the next render it reads back as selected.
        Chip(item.label, isSelected, onClick = {
            onSelect(if (item.value == 0.0) null else item)
        })
    }
}
