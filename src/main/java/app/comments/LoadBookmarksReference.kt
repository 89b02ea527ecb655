/*
 * Calls loadBookmarks on the held view model each time it is invoked, with no arguments.
 */
package app.comments

import app.videoviewer.ChapterBookmarkViewModel

/** Lambda reference wrapping viewModel::loadBookmarks. */
private class LoadBookmarksReference(
    private val viewModel: ChapterBookmarkViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.loadBookmarks()
    }
}
