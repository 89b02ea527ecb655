/*
 * Draws the waiting entry at a list index as a clickable card whose body is a WaitingRowContent
 * built with the same now.
 */
package staff.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.selvario.staff.StaffTestWaiting

internal class LazyWaitingItemContent(
    private val waitings: List<StaffTestWaiting>,
    private val onSelect: (String, String) -> Unit,
    private val now: Long,
) {
    @Composable
    fun renderLazyItem(scope: LazyItemScope, index: Int) {
        val waiting = waitings[index]
        // Keyed on onSelect and waiting, so the callback instance is kept across recompositions
        // and rebuilt only when either key changes.
        val onClick = remember(onSelect, waiting) {
            WaitingCallback(onSelect, waiting)
        }
        // The card receives the remembered callback and 14.dp padding.
        staffCard(onClick = onClick, padding = 14.dp) {
            WaitingRowContent(
                waiting = waiting,
                now = now
            ).renderWaitingContent()
        }
    }
}
