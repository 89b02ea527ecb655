/*
 * Draws the 38 dp payslips icon for a payslip card's leading slot, tinted by colorOf on the row's
 * status like the status chip.
 */
package app.payroll.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.selvario.payroll.PaySlipRow
import app.icons.AppIcons
import staff.ui.iconPatch

// Leading icon slot of a payslip row.
internal class PaySlipIconContent(
    private val row: PaySlipRow
) {
    @Composable
    fun content() {
        iconPatch(
            icon = AppIcons.payslips,
            color = colorOf(row.status),
            size = 38.dp
        )
    }
}
