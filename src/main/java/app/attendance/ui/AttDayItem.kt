/*
 * Renders one row of a month's attendance list by index, passing the row the month title and a
 * click action bound to that day.
 */
package app.attendance.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.selvario.attendance.AttDay
import com.selvario.attendance.AttMonth

// Lazy list item that renders an attendance day.
internal class AttDayItem(
  private val days: List<AttDay>,
  private val month: AttMonth,
  private val onClick: (String) -> Unit,
) {
  @Composable
  fun LazyItemScope.Item(index: Int) {
    // The index must lie within days, or the lookup throws.
    val d = days[index]
    // Keyed on onClick and the day, remember keeps one action object across recompositions until
    // either changes.
    renderAttDay(d, month.title, remember(onClick, d) { AttDayClickAction(onClick, d) })
  }
}
