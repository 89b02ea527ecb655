/*
 * Adapts the view model's mark method to a two-argument string function value.
 */
package app.attendance.ui

import com.selvario.attendance.AttendanceViewModel

private class MarkReference(private val receiver: AttendanceViewModel) : Function2<String, String, Unit> {

    override fun invoke(p1: String, p2: String) {
        receiver.mark(p1, p2)
    }

}
