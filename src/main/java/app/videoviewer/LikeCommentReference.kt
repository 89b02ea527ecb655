/*
 * Wraps CommentViewModel.likeComment as a three-argument function; every invoke forwards the id,
 * liked flag and nullable extra unchanged and in order.
 */
package app.videoviewer

class LikeCommentReference(private val receiver: CommentViewModel) : (kotlin.String, kotlin.Boolean, kotlin.String?) -> kotlin.Unit {
    override fun invoke(p1: String, p2: Boolean, p3: String?) {
        this.forwardLike(p1, p2, p3)
    }

    fun forwardLike(id: kotlin.String, liked: kotlin.Boolean, extra: kotlin.String?) =
        receiver.likeComment(id, liked, extra)
}
