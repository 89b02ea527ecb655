/*
 * Seeks to the chapter's start in milliseconds; multiplying by a Long literal keeps the product
 * Long, so 75 becomes 75000.
 */
package app.comments

import com.selvario.models.VideoChapterItem

/** Lambda that calls onSeek(chapter.startSeconds * 1000L). */
private class ChapterClickHandler(
    private val onSeek: (Long) -> Unit,
    private val chapter: VideoChapterItem
) : () -> Unit {
    override fun invoke() {
        onSeek(chapter.startSeconds * 1_000L)
    }
}
