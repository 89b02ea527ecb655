/*
 * Compares queue rows by status rank alone, ignoring every other field.
 */
package staff.ui

import com.selvario.staff.StaffQueueRow
import kotlin.comparisons.compareValues

class RowStatusComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        // Submitted rows first, then rows being checked, then the rest.
        val rank: (StaffQueueRow) -> Int = { r ->
            when (r.status) {
                "submitted" -> 0
                "checking" -> 1
                else -> 2
            }
        }
        // Both arguments are cast to StaffQueueRow, so other types throw. Equal ranks, such as two
        // "checked" rows, compare as 0.
        return compareValues(rank.invoke(o1 as StaffQueueRow), rank.invoke(o2 as StaffQueueRow))
    }
}
