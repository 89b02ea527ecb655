/*
 * Supplies OfflineVideoViewModel.getFlattenedItems as a no-argument function, returning its list
 * of chapter-item and flag pairs directly.
 */
package app.videoviewer

import kotlin.Pair

internal class FlattenedItemsRef2(private val viewModel: OfflineVideoViewModel) :
    () -> List<Pair<app.coursedetails.ChapterItem, Boolean>> {
    override fun invoke(): List<Pair<app.coursedetails.ChapterItem, Boolean>> {
        return viewModel.getFlattenedItems()
    }
}
