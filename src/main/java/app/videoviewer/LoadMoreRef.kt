/*
 * Inline wrapper that asks the comment view model to load more.
 */
package app.videoviewer

@Suppress("NOTHING_TO_INLINE")
internal inline fun (CommentViewModel).loadMoreRef() {
    loadMore()
}
