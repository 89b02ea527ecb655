/*
 * Renders the lazy-list row at an index by passing its track and the shared selection and quality
 * values to QualityRow.
 */
package app.comments

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.player2.PlaylistTrack

class LazyItemContent(
    private val items: List<PlaylistTrack>,
    private val isSelected: Boolean,
    private val qualityValue: Long,
    private val onItemClick: (PlaylistTrack) -> Unit
) {

    @Composable
    fun renderItem(
        scope: LazyItemScope,
        index: Int
    ) {
        val item = items[index]

        // The click action is remembered per callback and track, so recomposition reuses it until
        // either changes.
        QualityRow(
            item,
            isSelected,
            qualityValue,
            remember(onItemClick, item) { ItemCallbackAction(onItemClick, item) }
        )
    }
}
