package app.elberel

import com.selvario.models.CourseData

internal class CourseClickAction(
    private val course: CourseData,
    private val onClick: (String, String) -> Unit
) : Function0<Unit> {
    override fun invoke() {
        // A course with a null id is not clickable; onClick never fires. The second value is the
        // course type CourseDetail takes.
        course.id?.let { onClick(it, course.courseType ?: "COURSE") }
    }
}
