/*
 * Course click action that calls onClick with the course id only when it is non-null.
 */
package app.dashboard.component

import com.selvario.models.CourseData

internal class CourseClickHandler(
    private val data: CourseData,
    private val onClick: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onClick(data.id ?: return)
    }
}
