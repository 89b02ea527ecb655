/*
 * Exposes OfflineVideoViewModel.getFlattenedItems as a no-argument function returning chapter
 * progress items each paired with a Boolean; every invoke asks the view model again.
 */
package app.videoviewer

import app.ui.coursedetails.ChapterProgressItem

class FlattenedItemsGetter(private val receiver: OfflineVideoViewModel) :
    () -> kotlin.collections.List<kotlin.Pair<ChapterProgressItem, kotlin.Boolean>> {
    override fun invoke(): List<Pair<ChapterProgressItem, Boolean>> {
        return this.getFlattenedItems3()
    }

    fun getFlattenedItems3(): List<Pair<ChapterProgressItem, kotlin.Boolean>> =
        receiver.getFlattenedItems()
}
