/*
 * Forwards each selected tab unchanged to the held view model's onTabSelected, letting the view
 * model be passed around as a plain function value.
 */
package app.comments

import com.selvario.home.ui.videoviewer.ChapterBookmarkTab
import app.videoviewer.ChapterBookmarkViewModel

/** Lambda reference wrapping viewModel::onTabSelected. */
private class TabSelectionReference(
    private val viewModel: ChapterBookmarkViewModel
) : (ChapterBookmarkTab) -> Unit {
    override fun invoke(p1: ChapterBookmarkTab) {
        viewModel.onTabSelected(p1)
    }
}
