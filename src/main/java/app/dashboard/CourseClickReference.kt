/*
 * Hands a clicked course id directly to the view model's onCourseClick.
 */
package app.dashboard

class CourseClickReference(
    private val viewModel: ChapterBookmarkViewModel
) {
    fun forwardCourseClick(id: String) {
        viewModel.onCourseClick(id)
    }
}
