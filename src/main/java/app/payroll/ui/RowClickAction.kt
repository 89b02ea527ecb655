package app.payroll.ui

import com.selvario.payroll.PaySlipRow

// Row click action — closes over the clicked row and invokes the row handler.
internal class RowClickAction(
    private val onSelect: (String) -> Unit,
    private val row: PaySlipRow
) : () -> Unit {
    /**
     * Only the row id is passed to onSelect, not the row.
     */
    override fun invoke() = onSelect(row.id)
}
