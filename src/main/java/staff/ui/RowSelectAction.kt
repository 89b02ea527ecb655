/*
 * Captures a row so that calling this no-argument function passes that row to onSelect.
 */
package staff.ui

import com.selvario.staff.StaffQueueRow

internal class RowSelectAction(private val onSelect: (StaffQueueRow) -> Unit, private val row: StaffQueueRow) : () -> Unit {
    fun notifySelected() = onSelect(row)
    override fun invoke() = notifySelected()
}
