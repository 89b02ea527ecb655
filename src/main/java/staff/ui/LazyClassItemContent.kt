/*
 * Draws the class at a given list index as a row, passing the shared position, timestamp and
 * select callback to classRow.
 */
package staff.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.selvario.staff.StaffClass

internal class LazyClassItemContent(
    private val classes: List<StaffClass>,
    private val position: Int,
    private val now: Long,
    private val onSelect: (StaffClass) -> Unit,
) {
    @Composable
    fun renderLazyClass(scope: LazyItemScope, index: Int) {
        // Indexing throws if index falls outside classes, so the caller's item count must match
        // classes.size.
        val sc = classes[index]
        classRow(sc = sc, position = position, now = now, onClick = onSelect)
    }
}
