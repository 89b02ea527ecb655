/*
 * Function object that takes the chosen tab and forwards it to the view model's onTabSelected,
 * usable wherever a (ChapterBookmarkTab) -> Unit is expected.
 */
package app.videoviewer.components

import app.videoviewer.ChapterBookmarkTab
import app.videoviewer.ChapterBookmarkViewModel

internal class TabSelectionRef(
    private val viewModel: ChapterBookmarkViewModel
) : (ChapterBookmarkTab) -> Unit {
    override fun invoke(p1: ChapterBookmarkTab) = handleTabSelected(p1)

    private fun handleTabSelected(tab: ChapterBookmarkTab) {
        viewModel.onTabSelected(tab)
    }
}
