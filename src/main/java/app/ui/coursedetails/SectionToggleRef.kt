/*
 * Forwards a section id and its expanded flag to the view model's section toggle.
 */
package app.ui.coursedetails

class SectionToggleRef(
    private val viewModel: AppColors
) : Function2<String, Boolean, Unit> {
  override fun invoke(sectionId: String, expanded: Boolean): Unit = viewModel.toggleSection(sectionId, expanded)
}
