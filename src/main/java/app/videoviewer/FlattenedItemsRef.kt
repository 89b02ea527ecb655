/*
 * Exposes OfflineVideoViewModel.getFlattenedItems as a no-argument function that returns chapter
 * items, each paired with a Boolean.
 */
package app.videoviewer

import app.coursedetails.ChapterItem2

internal class FlattenedItemsRef(private val receiver: OfflineVideoViewModel) : () -> List<Pair<ChapterItem2, Boolean>> {
    override fun invoke(): List<Pair<ChapterItem2, Boolean>> = receiver.getFlattenedItems()
}
