/*
 * Returns VideoViewerViewModel's flattened list of chapter progress items, each paired with a
 * Boolean, without change.
 */
package app.videoviewer

import app.ui.coursedetails.ChapterProgressItem

class FlattenedItemsFunction(
    private val viewModel: VideoViewerViewModel,
) {
    fun getFlattenedItems4(): List<Pair<ChapterProgressItem, Boolean>> = viewModel.getFlattenedItems()
}
