/*
 * Forwards comment text and an optional link to the view model's postComment.
 */
package app.videoviewer

@Suppress("NOTHING_TO_INLINE")
internal inline fun (CommentViewModel).postCommentRef(text: String, url: String?) {
    postComment(text, url)
}
