/*
 * Renders each lazy-list index as a full-width clickable card holding that row's payslip content,
 * and sends the row's id to onSelect on click.
 */
package app.payroll.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvario.payroll.PaySlipRow
import staff.ui.staffCard

// Item content of the payslip list: one clickable card per row.
class PaySlipRowItemContent(
    private val rows: List<PaySlipRow>,
    private val onSelect: (String) -> Unit,
    private val expanded: Boolean
) {
    @Composable
    fun LazyItemScope.content(index: Int) {
        val row = rows[index]
        // Keyed on onSelect and row, so the same click action is reused across recompositions
        // until either changes.
        val onClick = remember(onSelect, row) { RowClickAction(onSelect, row) }
        staffCard(modifier = Modifier.fillMaxWidth(), onClick = onClick, elevation = 12.dp) {
            PaySlipCardContent(row, expanded).content()
        }
    }
}
