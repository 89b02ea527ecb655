/*
 * Zero-argument function object that calls the view model's loadBookmarks each time it is invoked.
 */
package app.videoviewer.components

import app.videoviewer.ChapterBookmarkViewModel

internal class LoadBookmarksRef(
    private val viewModel: ChapterBookmarkViewModel
) : () -> Unit {
    override fun invoke() = handleLoadBookmarks()

    private fun handleLoadBookmarks() {
        viewModel.loadBookmarks()
    }
}
