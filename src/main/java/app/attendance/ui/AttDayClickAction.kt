package app.attendance.ui

import com.selvario.attendance.AttDay

// Click action that passes the day's date on.
internal class AttDayClickAction(
  private val onClick: (String) -> Unit,
  private val day: AttDay
) :
  () -> Unit {
  override fun invoke() {
    // Only the date string reaches the callback, not the whole day.
    onClick(day.date)
  }
}
