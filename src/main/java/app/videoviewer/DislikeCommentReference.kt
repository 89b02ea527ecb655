/*
 * Wraps CommentViewModel.dislikeComment as a three-argument function; every invoke forwards its
 * string, flag and nullable string unchanged and in order.
 */
package app.videoviewer

class DislikeCommentReference(private val receiver: CommentViewModel) : (kotlin.String, kotlin.Boolean, kotlin.String?) -> kotlin.Unit {
    override fun invoke(p1: String, p2: Boolean, p3: String?) {
        this.forwardDislike(p1, p2, p3)
    }

    fun forwardDislike(p1: kotlin.String, p2: kotlin.Boolean, p3: kotlin.String?) =
        receiver.dislikeComment(p1, p2, p3)
}
