package app.payroll.ui

import androidx.compose.runtime.Composable
import app.attendance.ui.TitleRow
import com.selvario.payroll.PayFormatter
import com.selvario.payroll.PaySlipRow

// TitleRow content of a payslip card — leading icon and trailing details built from the row.
internal class PaySlipCardContent(
    private val row: PaySlipRow,
    private val expanded: Boolean
) {
    @Composable
    fun content() {
        // Both slots are rebuilt from the row on every composition. expanded only decides whether
        // the trailing column shows the date range.
        TitleRow(
            title = PayFormatter.title(row),
            subtitle = PayFormatter.subtitle(row.startDate, row.endDate, row.postingDate, row.payPeriod, row.employeeName),
            leading = { PaySlipIconContent(row).content() },
            trailing = { PaySlipDetailsContent(expanded, row).content() }
        )
    }
}
