/*
 * Hands the given string unchanged to the captured view model's deleteBookmark each time it is
 * invoked.
 */
package app.comments

import app.videoviewer.ChapterBookmarkViewModel

/** Lambda reference wrapping viewModel::deleteBookmark. */
private class DeleteBookmarkReference(
    private val viewModel: ChapterBookmarkViewModel
) : (String) -> Unit {
    override fun invoke(p1: String) {
        viewModel.deleteBookmark(p1)
    }
}
