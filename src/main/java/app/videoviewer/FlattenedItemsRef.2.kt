/*
 * Exposes the view model's getFlattenedItems result, each item paired with a Boolean, as a
 * no-argument function.
 */
package app.videoviewer

import app.coursedetails.ChapterItem2

private class FlattenedItemsRef(private val target: ChapterVideosViewModel) : () -> List<Pair<ChapterItem2, Boolean>> {
    override fun invoke(): List<Pair<ChapterItem2, Boolean>> = target.getFlattenedItems()
}
