/*
 * Zero-argument callback that hands its stored course to the action on every call.
 */
package staff.ui

import com.selvario.staff.StaffCourse

internal class CourseClickAction(
    private val action: (StaffCourse) -> Unit,
    private val course: StaffCourse,
) : () -> Unit {
    override fun invoke() {
        action(course)
    }
}
