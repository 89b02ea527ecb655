/*
 * Forwards a chapter id to the view model's chapter toggle as a function.
 */
package app.ui.coursedetails

class ChapterToggleRef(
    private val viewModel: AppColors
) : Function1<String, Unit> {
  override fun invoke(chapterId: String): Unit = viewModel.toggleChapter(chapterId)
}
