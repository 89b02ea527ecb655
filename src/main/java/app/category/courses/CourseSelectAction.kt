/*
 * Click callback that passes a course's id and title to onSelect, and does nothing when the id is
 * null.
 */
package app.category.courses

import com.selvario.models.CourseData

class CourseSelectAction(
    val course: CourseData,
    val onSelect: (String, String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        val courseId = course.id ?: return
        onSelect(courseId, course.title)
    }
}
