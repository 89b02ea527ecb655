/*
 * Renders one entry of a lazy class list by handing the class at index i, plus the shared now and
 * onOpen, to classRow.
 */
package staff.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.selvario.staff.StaffClass

/** One class of a lazy list, drawn by [classRow]. */
class ClassItemRenderer(
    private val list: List<StaffClass>,
    private val index: Int,
    private val now: Long,
    private val onOpen: (StaffClass) -> Unit,
) {

    @Composable
    operator fun invoke(
        p1: LazyItemScope,
        i: Int,
    ) {
        // An index outside list throws.
        val cls = list.get(i)
        classRow(cls, i, now, onOpen)
    }
}
