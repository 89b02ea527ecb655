/*
 * Function object that forwards a course id unchanged to viewModel.goInstructorScreen when
 * invoked.
 */
package app.coursedetails

internal class InstructorScreenReference(private val viewModel: CourseDetailViewModel) : (String) -> Unit {
    fun goInstructorScreen2(courseId: String) {
        viewModel.goInstructorScreen(courseId)
    }

    override fun invoke(p1: String) = goInstructorScreen2(p1)
}
