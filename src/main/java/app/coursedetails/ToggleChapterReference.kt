/*
 * Function object that forwards a chapter id unchanged to viewModel.toggleChapter when invoked.
 */
package app.coursedetails

internal class ToggleChapterReference(private val viewModel: CourseDetailViewModel) : (String) -> Unit {
    fun toggleChapter2(chapterId: String) {
        viewModel.toggleChapter(chapterId)
    }

    override fun invoke(p1: String) = toggleChapter2(p1)
}
