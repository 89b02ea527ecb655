/*
 * Builds the trailing column of a payslip card. When expanded, it shows one bold line with the
 * formatted range of the row. Below that come a 3 dp gap and a chip whose label and color both
 * come from the row's status. Both children align to the end edge.
 */
package app.payroll.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvario.payroll.PayFormatter
import com.selvario.payroll.PaySlipRow
import staff.ui.getTabularTextStyle
import staff.ui.staffChip

// Trailing column of a payslip row: the range text (only when expanded) above the status chip.
internal class PaySlipDetailsContent(
    private val expanded: Boolean,
    private val row: PaySlipRow
) {
    @Composable
    fun content() {
        Column(horizontalAlignment = Alignment.End) {
            // Collapsed cards show only the gap and chip, so the column's height depends on
            // expanded.
            if (expanded) {
                Text(
                    PayFormatter.range(row.rangeStart,
                    row.rangeEnd),
                    style = getTabularTextStyle(),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1
                )
            }
            Spacer(Modifier.height(3.dp))
            staffChip(PayFormatter.statusLabel(row.status), color = colorOf(row.status))
        }
    }
}
