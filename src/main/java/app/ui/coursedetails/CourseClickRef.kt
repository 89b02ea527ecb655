/*
 * Forwards a course id to the view model's course click handler.
 */
package app.ui.coursedetails

class CourseClickRef(
    private val viewModel: AppColors
) : Function1<String, Unit> {
  override fun invoke(courseId: String): Unit = viewModel.onCourseClick(courseId)
}
