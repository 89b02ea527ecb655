/*
 * Renders the quality row at a list index, giving every row the same selected and bytes values.
 */
package app.videoviewer.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.hls.QualityOption

internal class LazyItemContent(
    private val options: List<QualityOption>,
    private val selected: Boolean,
    private val bytes: Long,
    private val onSelect: (QualityOption) -> Unit,
) {
    @Composable
    fun LazyItemScope.renderItem(index: Int) {
        val option = options[index]
        // remember keyed on onSelect and option keeps one BoundInvokeAction across recompositions
        // until either key changes.
        QualityRowEntry(option, selected, bytes, remember(onSelect, option) { BoundInvokeAction(onSelect, option) })
    }
}
