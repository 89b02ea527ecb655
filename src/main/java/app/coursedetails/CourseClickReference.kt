/*
 * Function object that forwards a course id unchanged to viewModel.onCourseClick when invoked as a
 * (String) -> Unit.
 */
package app.coursedetails

internal class CourseClickReference(private val viewModel: CourseDetailViewModel) : (String) -> Unit {
    fun onCourseClick2(courseId: String) {
        viewModel.onCourseClick(courseId)
    }

    override fun invoke(p1: String) = onCourseClick2(p1)
}
