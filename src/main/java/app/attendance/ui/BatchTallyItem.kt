/*
 * Renders the tally at a lazy-list index as a row via batchRow; the index must lie within items.
 */
package app.attendance.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.selvario.attendance.BatchTally

class BatchTallyItem(
    private val items: List<BatchTally>,
) {
    @Composable
    fun LazyItemScope.renderItem(index: Int) {
        val tally = items[index]
        batchRow(tally)
    }
}
