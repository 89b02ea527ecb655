/*
 * Presents ChapterVideosViewModel as a no-argument function that returns its flattened list of
 * item and flag pairs. Each invoke calls getFlattenedItems again, so nothing is cached here.
 */
package app.videoviewer

import app.coursedetails.ChapterItem2

class FlattenedItemsAdapter(private val receiver: app.videoviewer.ChapterVideosViewModel) : () -> List<Pair<ChapterItem2, Boolean>> {
    private fun forwardFlattenedItems(): List<Pair<app.coursedetails.ChapterItem2, Boolean>> {
        return receiver.getFlattenedItems()
    }
    override fun invoke(): List<Pair<app.coursedetails.ChapterItem2, Boolean>> { return forwardFlattenedItems() }
}
