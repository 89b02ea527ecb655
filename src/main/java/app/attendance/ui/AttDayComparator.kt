package app.attendance.ui

import com.selvario.attendance.AttDay

// Orders attendance days by date, newest first.
internal class AttDayComparator<T : Comparable<*>?> : Comparator<AttDay> {
  /**
   * Comparing b to a, not a to b, puts later dates first.
   */
  override fun compare(a: AttDay, b: AttDay): Int = compareValues(b.date, a.date)
}
