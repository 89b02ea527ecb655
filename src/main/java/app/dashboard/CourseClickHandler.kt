/*
 * Forwards a clicked course id unchanged to ChapterBookmarkViewModel.onCourseClick.
 */
package app.dashboard

internal class CourseClickHandler(
    private val viewModel: ChapterBookmarkViewModel
) : ((String) -> Unit) {

    fun courseClicked(courseId: String) {
        viewModel.onCourseClick(courseId)
    }

    override fun invoke(courseId: String) = courseClicked(courseId)
}
