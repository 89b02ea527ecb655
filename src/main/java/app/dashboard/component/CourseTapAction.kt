/*
 * Forwards a tapped course's id to the callback; a null id makes the tap do nothing.
 */
package app.dashboard.component

import com.selvario.models.CourseData

internal class CourseTapAction(
    private val data: CourseData,
    private val onClick: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        val id = data.id
        if (id != null) {
            onClick(id)
        }
    }
}
